/*
 * Mutable holder for one item's name, label and count; the fields start as null and zero until the
 * setters run.
 */
package com.fenlato.Activity;

public class ItemInfo {

    String name, label;
    int count;

    public String getLabel()
    {
        return label;
    }

    public int getCount()
    {
        return count;
    }

    public String getName()
    { return name; }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setName(String name) {this.name = name; }

}
