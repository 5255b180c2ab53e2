package com.calvizo.launcher.ui.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calvizo.framework.notification.Message2;
import com.calvizo.launcher.ui.message.touch.ItemTouchAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Newest-first list of Message2 shown as AppMessageView rows, the notification page's
 * counterpart of MessageAdapter. Rows are filled and removed through MessageListener.
 */
public class AppMessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> implements ItemTouchAdapter {
    private final ArrayList<Message2> items;
    private final Context context;
    private final MessageListener listener;

    public AppMessageAdapter(Context context, MessageListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        items = new ArrayList<Message2>();
    }

    /**
     * Inserts before the first item whose time is at or before the new one, so the newest stays
     * first, and tells the adapter of the insert. Returns the index.
     */
    public int addItem(Message2 item) {
        int ret = 0;
        int count = items.size();
        while (ret < count && items.get(ret).time > item.time) {
            ret++;
        }
        items.add(ret, item);
        notifyItemInserted(ret);
        return ret;
    }

    public Message2 removeItem(int pos, boolean notify) {
        Message2 ret = items.remove(pos);
        if (notify) {
            notifyItemRemoved(pos);
        }
        return ret;
    }

    /**
     * Sends no change notification itself.
     */
    public void clear() {
        items.clear();
    }

    @Override
    public MessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The operation records' holder: the same selection colours.
        return new MessageAdapter.MessageViewHolder(new AppMessageView(context));
    }

    @Override
    public void onBindViewHolder(MessageAdapter.MessageViewHolder holder, int position) {
        if (position < items.size()) {
            listener.bindMessage((AppMessageView) holder.itemView, items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean onItemMove(int from, int to) {
        // The order changes in memory only.
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        listener.removeNotification(position);
    }
}
