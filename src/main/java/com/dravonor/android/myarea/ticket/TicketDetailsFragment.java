/*
 * Renders every stored ticket as one text block, moving the ticket whose code matches
 * key_ticket_code to the top. The Builder records only the selected ticket's code in the
 * arguments. getPageText reads it back and reorders while copying the tickets from the database.
 */
package com.dravonor.android.myarea.ticket;

import android.os.Bundle;

import com.dravonor.android.R;
import com.dravonor.android.TextPageFragment;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Ticket;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored tickets, the selected one first.
 */
public class TicketDetailsFragment extends TextPageFragment {

    @Override
    protected CharSequence getPageText() {
        String selected = getArguments() == null ? null : getArguments().getString("key_ticket_code");
        List<Ticket> tickets = new ArrayList<>();
        for (Ticket ticket : DatabaseManager.getInstance(getContext()).getAllMyTickets()) {
            // A match goes to index 0 and anything else to the end. Example: stored A, B, C with B
            // selected gives B, A, C. A null selection never matches, since equals(null) is false.
            tickets.add(ticket.getCodice().equals(selected) ? 0 : tickets.size(), ticket);
        }
        if (tickets.isEmpty()) {
            return getString(R.string.tickets_none);
        }
        StringBuilder text = new StringBuilder();
        for (Ticket ticket : tickets) {
            text.append(getString(R.string.ticket_details, ticket.getSigla(), ticket.getTipo(), ticket.getCodice(), ticket.getIntestatario())).append("\n\n");
        }
        // trim drops the blank lines appended after the last ticket.
        return text.toString().trim();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.home_tickets);
    }

    public static class Builder {
        private Ticket mSelectedTicket;

        public Builder setSelectedTicket(Ticket ticket) {
            mSelectedTicket = ticket;
            return this;
        }

        public TicketDetailsFragment build() {
            TicketDetailsFragment fragment = new TicketDetailsFragment();
            // With no selection no arguments are set at all, which is why getPageText checks
            // getArguments for null.
            if (mSelectedTicket != null) {
                Bundle args = new Bundle();
                args.putString("key_ticket_code", mSelectedTicket.getCodice());
                fragment.setArguments(args);
            }
            return fragment;
        }
    }
}
