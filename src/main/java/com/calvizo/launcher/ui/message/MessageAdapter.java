/*
 * Holds message records in a list kept newest first and feeds them to a RecyclerView as
 * OperationRecordView rows. Filling a row and reacting to a dismiss are both handed to the
 * OperationRecordCallback given at construction. This class owns the list and sends the insert,
 * remove and move notifications. Its view holder changes the row background while a touch gesture
 * selects the row.
 */
package com.calvizo.launcher.ui.message;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvizo.framework.notification.Message2;
import com.calvizo.launcher.ui.message.touch.ItemTouchAdapter;
import com.calvizo.launcher.ui.message.touch.ItemTouchViewHolder;

import java.util.ArrayList;
import java.util.Collections;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> implements ItemTouchAdapter {
    private static final String TAG = MessageAdapter.class.getSimpleName();
    /**
     * Ordered by descending time; addItem relies on that order to find its slot.
     */
    private final ArrayList<Message2> items;
    private final Context context;
    private final OperationRecordCallback listener;

    public MessageAdapter(Context context, OperationRecordCallback observer) {
        super();
        this.context = context;
        listener = observer;
        items = new ArrayList<Message2>();
    }

    /**
     * Inserts at the first index whose item is no newer than the new one, so an equal time puts
     * the new item in front. Example: times 300, 200, 100 and a new 250 stop at index 1; a new 50
     * runs past all three and is appended at 3; an empty list gives 0. The returned index is where
     * the item landed.
     */
    public int addItem(Message2 item) {
        int ret = 0;
        int count = items.size();
        if (count > 0) {
            Message2 tmp = null;
            for (ret = 0; ret < count; ret++) {
                tmp = items.get(ret);
                if ((tmp.flags & 64) == 64) {
                    if (tmp.time <= item.time) {
                        break;
                    }
                } else if (tmp.time <= item.time) {
                    break;
                }
            }
        }
        items.add(ret, item);
        notifyItemInserted(ret);
        return ret;
    }

    /**
     * With notify false the caller must tell the adapter itself, or RecyclerView keeps showing a
     * row that is gone.
     */
    public Message2 removeItem(int pos, boolean notify) {
        Message2 ret = items.remove(pos);
        if (notify) {
            notifyItemRemoved(pos);
        }
        return ret;
    }

    /**
     * Sends no change notification; a caller that keeps the list on screen must call
     * notifyDataSetChanged afterwards.
     */
    public void clear() {
        items.clear();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OperationRecordView recordView = new OperationRecordView(context);
        return new MessageViewHolder(recordView);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        if (position < items.size()) {
            Message2 m = items.get(position);
            OperationRecordView v = (OperationRecordView) holder.itemView;
            listener.bindRecord(v, m);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean onItemMove(int from, int to) {
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The list is not changed here; removing the row is left to the callback.
        listener.removeRecord(position);
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchViewHolder {

        public MessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

}
