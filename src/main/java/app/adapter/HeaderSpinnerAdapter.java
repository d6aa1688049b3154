/*
 * Wraps a SpinnerAdapter and adds a header row at position 0. Every later position maps to the
 * wrapped adapter's position minus one. The header uses the display layout when the spinner is
 * closed, and in the drop-down it uses either the drop-down layout or a blank View. The header is
 * disabled, has a null item and has id -1. Count, emptiness, stable ids and observers all come
 * from the wrapped adapter.
 */
package app.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public class HeaderSpinnerAdapter implements ListAdapter, SpinnerAdapter {
    protected LayoutInflater inflater;
    protected int displayResource;
    protected int dropDownResource;
    protected SpinnerAdapter wrappedAdapter;
    protected Context context;

    /**
     * Passes -1 as the drop-down resource. getDropDownView reads -1 as "no header layout in the
     * drop-down" and returns an empty View instead.
     */
    public HeaderSpinnerAdapter(SpinnerAdapter wrappedAdapter, final int spinnerResource, Context context){
        this(wrappedAdapter,spinnerResource,-1,context);
    }//CONSTRUCTOR

    public HeaderSpinnerAdapter(SpinnerAdapter wrappedAdapter,final int displayResource, final int dropDownResource, Context context) {
        this.wrappedAdapter = wrappedAdapter;
        this.context = context;
        this.displayResource=displayResource;
        this.dropDownResource=dropDownResource;
        inflater = LayoutInflater.from(context);
    }

    protected View createDropDownView(ViewGroup parent){
        return inflater.inflate(dropDownResource,parent,false);
    }

    protected View createDisplayView(ViewGroup parent){
        return inflater.inflate(displayResource,parent,false);
    }

    @Override
    public int getCount() {
        int count = wrappedAdapter.getCount();
        // An empty wrapped adapter stays empty, so a header never shows by itself. Three wrapped
        // items give a count of 4.
        return count == 0 ? 0 : count+1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : wrappedAdapter.getItem(position-1);
    }

    @Override
    public long getItemId(int position) {
        // The header's id is 0 - 1 = -1. Position 3 returns the wrapped id for position 2.
        return position >= 1 ? wrappedAdapter.getItemId(position-1) : position-1;
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: the header is inflated fresh each time, and wrapped rows get
        // null, so the wrapped adapter creates a new view too.
        return position ==0 ? createDisplayView(parent) : wrappedAdapter.getView(position-1,null, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the header is disabled, which is why areAllItemsEnabled returns false. The header
        // can't be picked from the drop-down.
        return position != 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if(position ==0){
            return dropDownResource == -1 ? new View(context) : createDropDownView(parent);
        }

        return wrappedAdapter.getDropDownView(position-1,null,parent);
    }
}
