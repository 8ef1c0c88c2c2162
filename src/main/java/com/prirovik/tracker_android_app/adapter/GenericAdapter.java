/*
 * Feeds a ListView with rows for either live vehicle positions or violation records, choosing the
 * row binding by the runtime type of each item. The adapter keeps two lists: list, which getCount,
 * getItem and getView read, and listOriginial, a copy taken at construction that the filter
 * searches. getFilter hands out one MainFilter whose results replace list and trigger a redraw, so
 * filtering changes what is shown without touching the copy. Live rows get a status icon from the
 * age of the last fix and the reported speed, plus buttons that open an in-app map or external
 * navigation to the vehicle.
 */
package com.prirovik.tracker_android_app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovik.tracker_android_app.LiveMapsActivity;
import com.prirovik.tracker_android_app.R;
import com.prirovik.tracker_android_app.data.GpsTransactionLive;
import com.prirovik.tracker_android_app.data.GpsViolations;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GenericAdapter<T> extends ArrayAdapter<T> implements Filterable {
    public Context context;
    int layoutResourceId;
    /**
     * Rows currently shown; the constructor replaces this with the caller's list, and
     * publishResults later swaps in filter output.
     */
    ArrayList<T> list    =new ArrayList<T>();
    /**
     * Copy of all items at construction; the filter always searches this, so items added to the
     * caller's list afterwards are not found by filtering.
     */
    ArrayList<T> listOriginial = new ArrayList<T>();


    public GenericAdapter(Context context, int layoutResourceId,
                          ArrayList<T> list) {
        super(context, layoutResourceId, list);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.list = list;
        listOriginial.addAll(list);
    }

    /**
     * Parses with the pattern in the default locale and time zone, returning null for a null input
     * or when the text does not match, because the ParsePosition overload of parse reports failure
     * by returning null instead of throwing; text after the matched part is ignored.
     */
    private Date stringToDate(String aDate,String aFormat) {

        if(aDate==null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        Date stringDate = simpledateformat.parse(aDate, pos);
        return stringDate;
    }

    /**
     * Overridden together with getItem so the count comes from list, which the filter replaces,
     * rather than from the list held by ArrayAdapter.
     */
    @Override
    public int getCount() {
        return list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    static class InboxHolder {

    }

    static class GpsLiveHolder {
        TextView timestamp;
        TextView vehNumber;
        TextView location;
        TextView speed;
        TextView acTime;
        TextView violations;
        ImageView icon;
        ImageView liveMap;
        ImageView navigation;
    }

    static class GpsViolationHolder {
        TextView timestamp;
        TextView vehNumber;
        TextView location;
        TextView trigger;
    }

    /**
     * Builds or reuses a row for the item at position; any exception raised inside is caught and
     * the row is returned as it stands, which may be null or only partly bound.
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        try {

            // The item's runtime type picks the holder and the binding; an item of neither type
            // leaves row as it was passed in.
            if(list.get(position) instanceof GpsTransactionLive) {
                GpsLiveHolder holder = null;
                final GpsTransactionLive gpsTransactionLive = (GpsTransactionLive) list.get(position);
                // A fresh row is inflated and its views looked up once, then the holder is stored
                // as the tag so recycled rows skip findViewById.
                if (row == null) {

                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    row = inflater.inflate(layoutResourceId, parent, false);
                    holder = new GpsLiveHolder();
                    holder.timestamp = (TextView) row.findViewById(R.id.timestamp);
                    holder.vehNumber = (TextView) row.findViewById(R.id.vehNumber);
                    holder.location = (TextView) row.findViewById(R.id.location);
                    holder.speed = (TextView) row.findViewById(R.id.speed);
                    holder.icon = (ImageView) row.findViewById(R.id.vehIcon);
                    holder.liveMap = (ImageView) row.findViewById(R.id.imgLiveMap);
                    holder.navigation = (ImageView) row.findViewById(R.id.imgNavigate);
                    holder.acTime = (TextView) row.findViewById(R.id.acTime);
                    holder.violations = (TextView) row.findViewById(R.id.violations);

                    row.setTag(holder);
                } else {
                    // The tag is cast to GpsLiveHolder, so a recycled row must have been built by
                    // this same branch.
                    holder = (GpsLiveHolder) row.getTag();
                }

                holder.vehNumber.setText(gpsTransactionLive.getVehNumber());
                holder.timestamp.setText("Time: " + gpsTransactionLive.getGptTimestamp());
                holder.location.setText("Location: " + gpsTransactionLive.getLocation());
                holder.speed.setText("Speed: " + gpsTransactionLive.getSpeed());
                holder.acTime.setText("Idle-AC Time: "+gpsTransactionLive.getAcTime()+" mins(s)");
                // Visibility is set in both branches because the row may be recycled from an item
                // where the line was hidden; an empty value or "-" hides it.
                if(gpsTransactionLive.getAcTime().isEmpty() || gpsTransactionLive.getAcTime().equals("-")) {
                    holder.acTime.setVisibility(View.GONE);
                } else {
                    holder.acTime.setVisibility(View.VISIBLE);
                }
                holder.violations.setText("Violations: "+gpsTransactionLive.getViolations());
                if(gpsTransactionLive.getViolations().isEmpty() || gpsTransactionLive.getViolations().equals("-")) {
                    holder.violations.setVisibility(View.GONE);
                } else {
                    holder.violations.setVisibility(View.VISIBLE);
                }


                Date timeDate = stringToDate(gpsTransactionLive.getGptTimestamp(), "dd-MM-yyyy HH:mm:ss");
                Date now = new Date();
                // A timestamp that does not parse counts as the current time.
                if (timeDate == null) timeDate = now;
                long diff = now.getTime() - timeDate.getTime(); //result in millis

                // Whole hours since the fix, truncated: a fix 4 h 59 min old gives 4 and is not
                // stale, one 5 h old gives 5 and is; a timestamp in the future gives a negative
                // value and never turns red.
                long hours = diff / (60 * 60 * 1000);

                // The staleness check comes first, so an old fix shows red whatever its speed;
                // otherwise a speed of "0" means stopped and rewrites the speed text to add the
                // stoppage minutes, "-1" means unknown and shows "-", and anything else counts as
                // moving.
                if(hours>4) {
                    //red: no update for more than 4 hours
                    Bitmap red = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_red16x16);
                    holder.icon.setImageBitmap(red);
                } else if(gpsTransactionLive.getSpeed().equals("0")) {
                    //yellow
                    holder.speed.setText("Speed: " + gpsTransactionLive.getSpeed()+" for "+gpsTransactionLive.getStoppage()+" min(s)");
                    Bitmap yellow = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_yellow16x16);
                    holder.icon.setImageBitmap(yellow);
                } else if(gpsTransactionLive.getSpeed().equals("-1")){
                    //orange
                    holder.speed.setText("Speed: -");
                    Bitmap orange = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_orange16x16);
                    holder.icon.setImageBitmap(orange);
                } else {
                    //green
                    Bitmap green = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_green16x16);
                    holder.icon.setImageBitmap(green);
                }

                // Listeners are reassigned on every bind so a recycled row acts on the item it now
                // shows; the captured item supplies coordinates, vehicle number and location in a
                // Bundle passed under the key data.
                holder.liveMap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GenericAdapter.this.context, LiveMapsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("lat", gpsTransactionLive.getGptLat());
                        b.putString("lng", gpsTransactionLive.getGptLng());
                        b.putString("vehNumber", gpsTransactionLive.getVehNumber());
                        b.putString("location", gpsTransactionLive.getLocation());
                        intent.putExtra("data", b);
                        GenericAdapter.this.context.startActivity(intent);
                    }

                });

                holder.navigation.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Puts the item's latitude and longitude into a maps URL as the
                        // destination and addresses the intent to the Google Maps activity by
                        // class name; startActivity throws ActivityNotFoundException when no such
                        // activity is installed.
                        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s,%s", gpsTransactionLive.getGptLat(), gpsTransactionLive.getGptLng());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        GenericAdapter.this.context.startActivity(intent);
                    }

                });
            } else if(list.get(position) instanceof GpsViolations) {
                GpsViolationHolder holder = null;

                // Same holder caching as the live branch, using the view ids of the violation
                // layout.
                if (row == null) {

                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    row = inflater.inflate(layoutResourceId, parent, false);
                    holder = new GpsViolationHolder();
                    holder.timestamp = (TextView) row.findViewById(R.id.vioTimestamp);
                    holder.vehNumber = (TextView) row.findViewById(R.id.vioVehNumber);
                    holder.location = (TextView) row.findViewById(R.id.vioLocation);
                    holder.trigger = (TextView) row.findViewById(R.id.vioTrigger);
                    row.setTag(holder);
                } else {
                    holder = (GpsViolationHolder) row.getTag();
                }
                GpsViolations p = (GpsViolations)list.get(position);
                holder.timestamp.setText("Timestamp: "+p.getTimeStamp());
                holder.vehNumber.setText("Vehicle: "+p.getVehNumber());
                holder.location.setText("Location: "+p.getLocation());
                holder.trigger.setText("Violation: "+p.getTrigger());
            }
        }
        catch (Exception e){

        }

        return row;
    }

    MainFilter mFilter;

    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused for every call.
        if(mFilter == null) {
            mFilter = new MainFilter();
        }
        return mFilter;
    }

    private class MainFilter extends Filter {
        /**
         * Filter runs this off the UI thread; a null or empty constraint returns the full copy,
         * otherwise items are kept by a case-insensitive substring match on the vehicle number,
         * e.g. "ab1" keeps "KA-AB12" but not "KA-AC12".
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0) {

                // The copy itself, not a new list, becomes list once published.
                results.values = listOriginial;
                results.count = listOriginial.size();
            }
            else {
                ArrayList newlist = new ArrayList();
                for (Object item : listOriginial)
                {
                    GpsTransactionLive p = (GpsTransactionLive) item;
                    if (p.getVehNumber().toLowerCase().contains(constraint.toString().toLowerCase()))
                        newlist.add(p);
                }
                results.values = newlist;
                results.count = newlist.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs this on the UI thread; replacing list changes what getCount, getItem and
            // getView see, and notifyDataSetChanged redraws the rows.
            list = (ArrayList<T>)results.values;
            notifyDataSetChanged();
        }

    }
}
