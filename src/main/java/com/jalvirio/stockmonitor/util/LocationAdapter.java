package com.jalvirio.stockmonitor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalvirio.stockmonitor.R;
import com.jalvirio.stockmonitor.model.SearchModel;

import java.util.List;

/**
 * Suggestions for a symbol field: the search service's matches for the typed text, one row each
 * with the symbol and the name. Picking a row puts its symbol into the field.
 */
public class LocationAdapter extends ArrayAdapter<SearchModel> {
    private final int resource;

    public LocationAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        SearchModel item = getItem(position);
        ((TextView) view.findViewById(R.id.symbol)).setText(item.getSymbol());
        ((TextView) view.findViewById(R.id.name)).setText(item.getName());
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on the filter's own thread, so the blocking search is allowed here.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    List<SearchModel> found = new LocationModel().autocomplete(constraint.toString());
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                // clear and addAll tell the list themselves.
                if (results.values != null) {
                    addAll((List<SearchModel>) results.values);
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((SearchModel) resultValue).getSymbol();
            }
        };
    }
}
