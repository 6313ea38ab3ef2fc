package com.jalmezo.callscreen.callflash.adapter.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter holding the item list; callers notify the adapter themselves after changing the data.
 */
public abstract class BaseRecyleAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ArrayList<T> datas = new ArrayList<>();
    protected LayoutInflater inflater;

    public BaseRecyleAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /** Appends the list, replacing the current data first when clearFirst is set. */
    public void addDataList(List<T> list, boolean clearFirst) {
        if (clearFirst) {
            datas.clear();
        }
        if (list != null) {
            datas.addAll(list);
        }
    }

    /** The live data list (changes to it change the adapter's data). */
    public ArrayList<T> getAdapterData() {
        return datas;
    }

    /** Removes the item at position, if there is one. */
    public void clearData(int position) {
        if (position >= 0 && position < datas.size()) {
            datas.remove(position);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
