/*
 * Supplies the rows of the location search suggestion list, each row a single TextView showing a
 * Location's name in the typeface from Fonts.getVerlagLight. getView follows the view holder
 * pattern: a row is inflated and styled only when the list has no recycled view to hand back, and
 * the holder stored in the view's tag lets later calls just replace the text.
 */
package com.cylano.solar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylano.solar.R;
import com.cylano.solar.holders.Location;
import com.cylano.solar.ui.SolarActivity;
import com.cylano.solar.util.Fonts;

import java.util.ArrayList;

public class SearchLocationsAdapter extends ArrayAdapter<Location> {

    /**
     * This is the same list given to the superclass, so positions here match the ones the
     * superclass counts.
     */
    private ArrayList<Location> dataset;
    private SolarActivity activity;
    private LayoutInflater inflater;


    public SearchLocationsAdapter(SolarActivity activity, ArrayList<Location> suggestions) {
        super(activity, R.layout.search_fragment, suggestions);

        dataset = suggestions;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Location dataobject = dataset.get(position);
        if (view == null) {

            // The root of this layout is cast straight to TextView below, so the layout must be a
            // single TextView.
            view = inflater.inflate(R.layout.search_fragment_listitem, null);
            ViewHolder holder = new ViewHolder();
            holder.txt_name = (TextView) view;



            holder.txt_name.setTypeface(Fonts.getInstance(activity).getVerlagLight());


            view.setTag(holder);
        }
        if (dataobject != null) {

            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.txt_name.setText(dataobject.name);
        }

        return view;
    }

    public class ViewHolder {
        public TextView txt_name;

    }



}
