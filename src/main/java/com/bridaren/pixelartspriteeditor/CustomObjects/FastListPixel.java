/*
 * Keeps a growable array of preallocated Pixel objects plus a count of used slots, and push copies
 * field values into the existing object in a slot instead of allocating a new one. clear and
 * remove only move the count or reorder slots, so the objects stay in place for reuse. When full,
 * expand doubles the capacity (starting at 16 from empty) and copies the live entries into fresh
 * objects. get hands out the stored object itself, whose fields a later push into that slot
 * overwrites.
 */
package com.bridaren.pixelartspriteeditor.CustomObjects;

public class FastListPixel{
    public int itemPointer;
    public Pixel[] items;

    public FastListPixel(int size){
        init(size);
    }
    public FastListPixel(){
        init(0);
    }

    public void clear(){
        itemPointer = 0;
    }

    public void push(short x, short y, int color, int previousColor){
        if(itemPointer == items.length){
            expand();
        }
        items[itemPointer].x = x;
        items[itemPointer].y = y;
        items[itemPointer].color = color;
        items[itemPointer].previousColor = previousColor;
        itemPointer++;
    }

    public void push(Pixel pixel){
        if(itemPointer == items.length){
            expand();
        }
        items[itemPointer].x = pixel.x;
        items[itemPointer].y = pixel.y;
        items[itemPointer].color = pixel.color;
        items[itemPointer].previousColor = pixel.previousColor;
        itemPointer++;
    }

    public Pixel get(int index){
        return items[index];
    }

    public void pushAll(FastListPixel list){
        // The >= test also grows the array when the incoming items would fill it exactly: 10 used
        // plus 6 incoming against 16 slots expands to 32.
        while((itemPointer + list.size()) >= items.length){
            expand();
        }
        final int size = list.size();
        for(int i = 0; i < size; i++){
            items[itemPointer].x = list.items[i].x;
            items[itemPointer].y = list.items[i].y;
            items[itemPointer].color = list.items[i].color;
            items[itemPointer].previousColor = list.items[i].previousColor;
            itemPointer++;
        }
    }

    /**
     * Shifts each later object forward one slot and parks the removed object at the last used
     * slot, e.g. removing index 1 from [A,B,C] leaves [A,C] with B's object next in line for
     * reuse.
     */
    public void remove(int i){
        final int last = itemPointer-1;
        // Swap the removed slot towards the end so no Pixel object is shared between slots
        for (int j = i; j < last; j++) {
            Pixel temp = items[j];
            items[j] = items[j + 1];
            items[j + 1] = temp;
        }
        itemPointer--;
    }

    public int size(){
        return itemPointer;
    }

    public int max(){
        return items.length;
    }

    private void init(int size){
        items = new Pixel[size];
        for(int i = 0; i < size; i++){
            items[i] = new Pixel();
        }
        itemPointer = 0;
    }

    private void expand(){
        final Pixel[] temp;
        if(items.length > 0){
            temp = new Pixel[items.length*2];
        }else{
            temp = new Pixel[16];
        }
        for(int i = 0; i < itemPointer; i++){
            temp[i] = new Pixel();
            temp[i].x = items[i].x;
            temp[i].y = items[i].y;
            temp[i].color = items[i].color;
            temp[i].previousColor = items[i].previousColor;
        }
        final int size = temp.length;
        // Filling the rest keeps every slot non-null, which push relies on.
        for(int i = itemPointer; i < size; i++){
            temp[i] = new Pixel();
        }
        items = temp;
    }
}
