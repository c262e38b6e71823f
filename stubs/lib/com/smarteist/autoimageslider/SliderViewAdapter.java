// Stand-in for the SliderView library (com.smarteist.autoimageslider), which is not served: only the members this app calls.
package com.smarteist.autoimageslider;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/** Makes and binds one view holder per page of a SliderView. */
public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    private final SparseArray<VH> holders = new SparseArray<>();
    private SliderView sliderView;

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public void notifyDataSetChanged() {
        holders.clear();
        if (sliderView != null) {
            sliderView.refresh();
        }
    }

    void setSliderView(SliderView sliderView) {
        this.sliderView = sliderView;
    }

    /** The bound view of a page; each page's holder is made and bound once. */
    View getView(ViewGroup parent, int position) {
        VH holder = holders.get(position);
        if (holder == null) {
            holder = onCreateViewHolder(parent);
            onBindViewHolder(holder, position);
            holders.put(position, holder);
        }
        return holder.itemView;
    }
}
