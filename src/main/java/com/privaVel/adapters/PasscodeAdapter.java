/*
 * Renders a passcode keypad as a RecyclerView whose cells come from PasscodeItem entries: text
 * keys, a submit key, or blank fillers. setItems replaces the whole list and refreshes the grid.
 * Binding chooses which child view each cell shows from the item's flags, and passes taps on text
 * and submit cells to an optional OnPasscodeClickListener as the tapped item itself.
 */
package com.privaVel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privaVel.R;

import java.util.ArrayList;

public class PasscodeAdapter extends RecyclerView.Adapter {

    /**
     * Each constructor sets only its own flag. A resource-built item has isText false and null
     * text, and a text-built item has isSubmit false.
     */
    public static class PasscodeItem {
        public boolean isSubmit;
        int resourceId;
        public boolean isText;
        public String text;

        public PasscodeItem(boolean isSubmit, int resourceId) {
            this.isSubmit = isSubmit;
            this.resourceId = resourceId;
        }

        /**
         * Passing false for isText gives an item that is neither text nor submit, and it binds as
         * an invisible blank cell.
         */
        public PasscodeItem(boolean isText, String text) {
            this.isText = isText;
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public class PasscodeViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView numberView;

        LinearLayout submitView;

        public PasscodeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            numberView = (TextView) itemView.findViewById(R.id.grid_txt_number);
            submitView = (LinearLayout) itemView.findViewById(R.id.llPasscodeSubmit);
        }
    }

    private ArrayList<PasscodeItem> items = new ArrayList<>();
    private OnPasscodeClickListener listener;

    /**
     * Receives the PasscodeItem itself, so the handler tells digits from submit through isText and
     * isSubmit rather than by position.
     */
    public interface OnPasscodeClickListener {

    	void onItemClick(PasscodeItem item);

	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPasscodeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PasscodeViewHolder) holder, position);
    }

    public void setListener(OnPasscodeClickListener listener) {
        this.listener = listener;
    }

    public PasscodeViewHolder createPasscodeViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the grid's layout params apply to
        // each cell while RecyclerView still controls when it is attached.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_number, parent, false);
        PasscodeViewHolder viewHolder = new PasscodeViewHolder(view);
        return viewHolder;
    }

    public void bindViewHolder(PasscodeViewHolder holder, int position) {
        final PasscodeItem item = items.get(position);
        // isText is checked first, so an item with both flags set binds as a text key.
        if (item.isText) {
            holder.numberView.setVisibility(View.VISIBLE);
            holder.submitView.setVisibility(View.GONE);
            holder.numberView.setText(item.getText());
            holder.numberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        } else if (item.isSubmit) {
            holder.submitView.setVisibility(View.VISIBLE);
            holder.numberView.setVisibility(View.GONE);
            holder.submitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the blank cell's space, so the keys around it stay
            // in their grid columns.
            holder.numberView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the given list without copying it, and notifyDataSetChanged rebinds every cell. A
     * null list would make getItemCount throw.
     */
    public void setItems(ArrayList<PasscodeItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
