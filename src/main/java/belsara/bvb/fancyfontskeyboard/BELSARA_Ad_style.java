/*
 * Binds each string in allstyle to a TextView built in code with 10dp padding on every side. The
 * item at selectedPos gets a light gray background and every other item a transparent one. A click
 * passes the item's position and string to OnMyClick1. The adapter never changes selectedPos on a
 * click, so whoever receives the callback must call updatePos to move the mark.
 */
package belsara.bvb.fancyfontskeyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** The style strip: one 3-glyph preview per style, the chosen one marked. */
public class BELSARA_Ad_style extends RecyclerView.Adapter<BELSARA_Ad_style.MyHolder> {

    Context cn;
    ArrayList<String> allstyle;
    BELSARA_OnMyCommonItem onMyCommonItem;
    int selectedPos = 0;

    public BELSARA_Ad_style(Context cn, ArrayList<String> allstyle, BELSARA_OnMyCommonItem onMyCommonItem) {
        this.cn = cn;
        this.allstyle = allstyle;
        this.onMyCommonItem = onMyCommonItem;
    }

    public void updatePos(int pos) {
        this.selectedPos = pos;
        // Every row is rebound so that both the previously marked item and the newly marked one
        // repaint.
        notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(cn);
        // The density-independent padding is converted to pixels by the service's helper.
        int pad = BELSARA_MyInputMethodService.dpToPx(10, cn);
        textView.setPadding(pad, pad, pad, pad);
        return new MyHolder(textView);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        holder.textView.setText(allstyle.get(position));
        holder.textView.setBackgroundColor(position == selectedPos ? Color.LTGRAY : Color.TRANSPARENT);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not taken from the bound position,
                // so it stays correct if items have moved since binding.
                int pos = holder.getAdapterPosition();
                onMyCommonItem.OnMyClick1(pos, allstyle.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return allstyle.size();
    }

    public static class MyHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public MyHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
