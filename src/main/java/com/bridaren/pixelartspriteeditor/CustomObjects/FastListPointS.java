/*
 * Stores short x/y points in a growable array of preallocated PointS objects plus a used-slot
 * count, and push copies coordinates into the existing object in a slot, so nothing is allocated
 * until capacity runs out. clear resets only the count, and expand doubles capacity (starting at
 * 16 from empty) and copies the live entries into fresh objects.
 */
package com.bridaren.pixelartspriteeditor.CustomObjects;

public class FastListPointS{
    public int itemPointer;
    public PointS[] items;

    public FastListPointS(int size){
        init(size);
    }
    public FastListPointS(){
        init(0);
    }

    public void push(short x, short y){
        if(itemPointer == items.length){
            expand();
        }
        items[itemPointer].x = x;
        items[itemPointer].y = y;
        itemPointer++;
    }

    public int size(){
        return itemPointer;
    }

    public int max(){
        return items.length;
    }

    public void clear(){
        itemPointer = 0;
    }

    /**
     * Writes into the slot directly without changing size(), so an index at or past size() alters
     * a slot that size() does not cover.
     */
    public void set(int index, short x, short y){
        items[index].x = x;
        items[index].y = y;
    }

    public void pushAll(FastListPointS list){
        // Grows while used plus incoming reaches capacity, so an exact fit still doubles the
        // array.
        while((itemPointer + list.size()) >= items.length){
            expand();
        }
        final int size = list.size();
        for(int i = 0; i < size; i++){
            items[itemPointer].x = list.items[i].x;
            items[itemPointer].y = list.items[i].y;
            itemPointer++;
        }
    }

    private void init(int size){
        items = new PointS[size];
        for(int i = 0; i < size; i++){
            items[i] = new PointS();
        }
        itemPointer = 0;
    }

    private void expand(){
        final PointS[] temp;
        if(items.length > 0){
            temp = new PointS[items.length*2];
        }else{
            temp = new PointS[16];
        }
        for(int i = 0; i < itemPointer; i++){
            temp[i] = new PointS();
            temp[i].x = items[i].x;
            temp[i].y = items[i].y;
        }
        final int size = temp.length;
        for(int i = itemPointer; i < size; i++){
            temp[i] = new PointS();
        }
        items = temp;
    }
}
