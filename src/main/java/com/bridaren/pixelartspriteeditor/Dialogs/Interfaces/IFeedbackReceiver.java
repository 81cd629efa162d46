package com.bridaren.pixelartspriteeditor.Dialogs.Interfaces;

/*
	Interface used by dialogs to provide feedback to the original caller.
 */

public interface IFeedbackReceiver {
	/**
	 * rating is the number of stars picked, 1 to 5.
	 */
	public void onFeedbackReceived(int rating, String feedback);
}
