/*
 * Feeds a list of arbitrary objects into a RecyclerView, leaving view creation and filling to the
 * IRecyclerViewUIController given at construction. Every mutating method changes the adapter's own
 * list first and then sends the matching notify call, so the view stays in step with the list.
 * Each mutation runs in try/catch: a bad index throws before the notify call, the exception is
 * logged through DLog, and the notify call is skipped. Row taps reach an optional
 * ItemClickListener with the row's current position.
 */
package ru.elrotia.secretar.secretaryguide.form_classes.recycle_view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    /**
     * The adapter's own list, filled by copying in the constructor, so later changes to the
     * caller's list do not reach the adapter unless they go through these methods.
     */
    private List<Object> data = new ArrayList<>();
    private Activity context;
    private ItemClickListener clickListener;
    private IRecyclerViewUIController uiController;
	
	// def constructor
    public RecyclerAdapter(IRecyclerViewUIController uiController, List<Object> data, Activity context) {
        this.data.addAll(data);
        this.context = context;
        this.uiController = uiController;
    }
    ///////////
    // *** Other functions
    ///////////

    public Object getItem(int i) {
        return data.get(i);
    }

    // находит и возвращает позицию элемента по самому элементу
    public int getItemPosition(Object object) {
        // Linear scan with equals that returns the first matching index, or -1 when nothing
        // matches; for example, searching for C in [A,B,C] returns 2.
        int temp = 0;
        for(Object item : data) {
            if(item.equals(object)) return temp;
            ++temp;
        }
        return -1;
    }

    public void replaceAllItems(List<Object> data) {
        try{
            this.data.clear();
            this.data.addAll(data);
            this.notifyDataSetChanged();
        }
        catch(Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "removeItem", "1", e.getMessage(), e);
        }
    }

    public void insertItem(int position, Object item) {
        try{
            data.add(position, item);
            notifyItemInserted(position);
        }
        catch(Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "removeItem", "1", e.getMessage(), e);
        }
    }

    public void updateItem(int position, Object item) {
        try{
            data.set(position, item);
            notifyItemChanged(position);
        }
        catch(Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "removeItem", "1", e.getMessage(), e);
        }
    }

    public void moveItem(int positionFrom, int positionTo) {
        try {
            // Example: with [A,B,C], from 0 and to 2, A is taken, removal gives [B,C], insertion
            // at 2 gives [B,C,A], and then notifyItemMoved(0, 2) is sent.
            Object item = data.get(positionFrom);
            data.remove(positionFrom);
            data.add(positionTo, item);
            notifyItemMoved(positionFrom, positionTo);
        }
        catch(Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "removeItem", "1", e.getMessage(), e);
        }
    }

    // Добавляет сразу много элементов
    public void insertMultipleItems(int insertPosition, List<Object> data) {
        try{
            this.data.addAll(insertPosition, data);
            // The count comes from the argument list, not this.data, so it equals the number of
            // items just inserted.
            notifyItemRangeInserted(insertPosition, data.size());
        }
        catch(Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "removeItem", "1", e.getMessage(), e);
        }
    }

    public void removeItem(int position) {
        try{
            data.remove(position);
            notifyItemRemoved(position);
        }
        catch(Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "removeItem", "1", e.getMessage(), e);
        }
    }

    // Удаляет несколько элементов (из диапазона)
    public void removeMultipleItem(int startPosition, int endPosition) {
        int itemCount;
        // endPosition is exclusive, as in subList, and clearing the subList removes the range from
        // the backing list: start 1 and end 3 remove indices 1 and 2, so itemCount is 2.
        itemCount = endPosition - startPosition;
        try{
            data.subList(startPosition, endPosition).clear();
            notifyItemRangeRemoved(startPosition, itemCount);
        }
        catch(Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "removeItem", "1", e.getMessage(), e);
        }
    }

    public void removeAll() {
        try{
            data.clear();
            notifyDataSetChanged();
        }
        catch(Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "removeItem", "1", e.getMessage(), e);
        }
    }

    public void refresh() {
        try{ notifyDataSetChanged(); }
        catch(Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "refresh", "1", e.getMessage(), e);
        }
    }
	
	
    ///////////
    // *** Override functions
    ///////////

    @NonNull
    @Override
    public RecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // parent and viewType are not used, so every row gets the same kind of view from the
        // controller.
        return new RecyclerAdapter.ViewHolder(uiController.createElement());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The object is passed uncast, and interpreting it is left to the controller.
        uiController.setDataToElement(holder.itemView, data.get(position));
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }
	
	 /**
	  * Inner (non-static) class, so onClick reads the adapter's clickListener at tap time, and a
	  * listener set after rows exist still applies.
	  */
	 public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(clickListener != null) {
                // getBindingAdapterPosition gives the row's current place in this adapter, which
                // can be RecyclerView.NO_POSITION while an update is pending.
                clickListener.onItemClick(view, this.getBindingAdapterPosition());
            }
        }
    }

    public void setItemClickListener(RecyclerAdapter.ItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
