/*
 * Feeds a ViewPager with one inflated page per ticket, showing its sigla with its type, its holder
 * and its code. setTicketList swaps the list and notifies the pager. Because getItemPosition
 * returns POSITION_NONE, every existing page is then destroyed and instantiated again. The page
 * view itself is the key object that instantiateItem returns, and isViewFromObject and destroyItem
 * rely on that.
 */
package com.dravonor.android.myarea;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dravonor.android.R;
import com.dravonor.android.database.bean.Ticket;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per ticket of the user; a tap on a page reports its ticket.
 */
public class TicketViewPagerAdapter extends PagerAdapter {

    public interface TicketClickListener {
        void onTicketClick(Ticket ticket);
    }

    private final TicketClickListener mListener;
    /**
     * Starts empty, so getCount is 0 before the first setTicketList. The list passed in is held as
     * the same reference, not copied.
     */
    private List<Ticket> mTickets = new ArrayList<>();

    public TicketViewPagerAdapter(TicketClickListener listener) {
        mListener = listener;
    }

    public void setTicketList(List<Ticket> tickets) {
        mTickets = tickets;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTickets.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Ticket ticket = mTickets.get(position);
        // Inflated with attachToRoot false and added below by hand, because instantiateItem must
        // add the page to the container itself.
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.myarea_ticket_page, container, false);
        ((TextView) page.findViewById(R.id.ticket_page_type)).setText(ticket.getSigla() + " " + ticket.getTipo());
        ((TextView) page.findViewById(R.id.ticket_page_holder)).setText(ticket.getIntestatario());
        ((TextView) page.findViewById(R.id.ticket_page_code)).setText(ticket.getCodice());
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket is captured per page, so a tap reports the ticket the page was built
                // from, even after the list has been replaced.
                mListener.onTicketClick(ticket);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after setTicketList, whose tickets may differ.
        return POSITION_NONE;
    }
}
