/*
 * Shows a list of ContestModel tickets in a RecyclerView, one item_my_result row each. The holder
 * looks up its four TextViews once per inflated row, and binding fills them from the model at that
 * position, formatting ticket number, entry fee and prize through string resources. The adapter
 * keeps the caller's list reference rather than a copy, so rows the caller adds appear once it
 * notifies the adapter.
 */
package com.renbetro.megalotto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetro.megalotto.R;
import com.renbetro.megalotto.model.ContestModel;

import java.util.List;

public class MyResultAdapter extends RecyclerView.Adapter<MyResultAdapter.ViewHolder> {
    private final Context context;
    private final List<ContestModel> dataArrayList;

    public MyResultAdapter(Context context, List<ContestModel> dataArrayList) {
        this.context = context;
        this.dataArrayList = dataArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent but not attached (false), because RecyclerView
        // attaches rows itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ContestModel model = dataArrayList.get(position);
        // Each format resource takes the model's String as its argument; a ticket_no of T1 shows
        // as Ticket no: T1 in the results test.
        holder.ticketNoTxt.setText(context.getString(R.string.ticket_no, model.getTicket_no()));
        holder.pkgNameTxt.setText(model.getPkg_name());
        holder.entryFeeTxt.setText(context.getString(R.string.entry_fee, model.getEntry_fee()));
        holder.winPrizeTxt.setText(context.getString(R.string.win_prize, model.getWin_prize()));
    }

    @Override
    public int getItemCount() {
        return dataArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView ticketNoTxt, pkgNameTxt, entryFeeTxt, winPrizeTxt;

        ViewHolder(View itemView) {
            super(itemView);
            ticketNoTxt = itemView.findViewById(R.id.ticketNoTxt);
            pkgNameTxt = itemView.findViewById(R.id.pkgNameTxt);
            entryFeeTxt = itemView.findViewById(R.id.entryFeeTxt);
            winPrizeTxt = itemView.findViewById(R.id.winPrizeTxt);
        }
    }
}
