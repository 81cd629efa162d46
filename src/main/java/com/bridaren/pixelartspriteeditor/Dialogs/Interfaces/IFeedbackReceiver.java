package com.bridaren.pixelartspriteeditor.Dialogs.Interfaces;

/*
	Interface used by dialogs to provide feedback to the original caller.
 */

public interface IFeedbackReceiver {
	/**
	 * The code lets one receiver tell apart feedback from several dialogs.
	 */
	public void onFeedbackReceived(int referenceCode, String feedback);
}
