/*
 * Binds live vehicle positions into card rows of a RecyclerView, using the same status-colour
 * rules and map buttons as the list rows but with bus images. The layout manager calls
 * onCreateViewHolder to inflate a card, whose views MyViewHolder looks up once, then
 * onBindViewHolder for each position to fill those views from mDataset. The list is held by
 * reference, not copied, so changes the caller makes appear once the caller notifies the adapter.
 */
package com.prirovik.tracker_android_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovik.tracker_android_app.LiveMapsActivity;
import com.prirovik.tracker_android_app.R;
import com.prirovik.tracker_android_app.data.GpsTransactionLive;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GpsTransactionAdapter extends RecyclerView.Adapter<GpsTransactionAdapter.MyViewHolder> {

    private List<GpsTransactionLive> mDataset;
    /**
     * Used to load the status images and to start activities from the click listeners.
     */
    private Context context;

    /**
     * Returns null for a null input or unmatched text, since the ParsePosition form of parse
     * reports failure that way instead of throwing; text after the matched part is ignored.
     */
    private Date stringToDate(String aDate,String aFormat) {

        if(aDate==null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        Date stringDate = simpledateformat.parse(aDate, pos);
        return stringDate;
    }


    // Provide a suitable constructor (depends on the kind of dataset)
    public GpsTransactionAdapter(List<GpsTransactionLive> myDataset, Context context) {
        mDataset = myDataset;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        CardView view = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardgpslayout, parent, false);

        MyViewHolder vh = new MyViewHolder(view);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
            final GpsTransactionLive gpsTransactionLive = mDataset.get(position);
            // Every view is set on each bind because a recycled holder still shows the previous
            // item's values.
            holder.cardVehNumber.setText(gpsTransactionLive.getVehNumber());
        holder.cardTimestamp.setText("Time: " + gpsTransactionLive.getGptTimestamp());
        holder.cardLocation.setText("Location: " + gpsTransactionLive.getLocation());
        holder.cardSpeed.setText("Speed: " + gpsTransactionLive.getSpeed());
        holder.cardAcTime.setText("Idle-AC Time: "+gpsTransactionLive.getAcTime()+" mins(s)");
        // Both visibility branches are needed for the same reason; an empty value or "-" hides the
        // line.
        if(gpsTransactionLive.getAcTime().isEmpty() || gpsTransactionLive.getAcTime().equals("-")) {
        holder.cardAcTime.setVisibility(View.GONE);
        } else {
            holder.cardAcTime.setVisibility(View.VISIBLE);
        }
        holder.cardViolations.setText("Violations: "+gpsTransactionLive.getViolations());
        if(gpsTransactionLive.getViolations().isEmpty() || gpsTransactionLive.getViolations().equals("-")) {
            holder.cardViolations.setVisibility(View.GONE);
        } else {
            holder.cardViolations.setVisibility(View.VISIBLE);
        }

        // Timestamps are expected as day-month-year, 24-hour time, in the device's default time
        // zone. One that does not parse counts as the current time.
        Date timeDate = stringToDate(gpsTransactionLive.getGptTimestamp(), "dd-MM-yyyy HH:mm:ss");
        Date now = new Date();
        if (timeDate == null) timeDate = now;
        long diff = now.getTime() - timeDate.getTime(); //result in millis

        // Integer division truncates: a difference of 18,000,000 ms gives 5 and is red, while
        // 17,999,999 ms gives 4 and is not; a future timestamp gives a negative value and is never
        // red.
        long hours = diff / (60 * 60 * 1000);

        // Staleness is checked before speed, so an old fix shows red whatever its speed; "0"
        // rewrites the speed text with the stoppage minutes, "-1" replaces it with "-", and any
        // other value shows green.
        if(hours>4) {
            //red: no update for more than 4 hours
            Bitmap red = BitmapFactory.decodeResource(context.getResources(), R.drawable.bus_red);
            holder.cardIcon.setImageBitmap(red);
        } else if(gpsTransactionLive.getSpeed().equals("0")) {
            //yellow
            holder.cardSpeed.setText("Speed: " + gpsTransactionLive.getSpeed()+" for "+gpsTransactionLive.getStoppage()+" min(s)");
            Bitmap yellow = BitmapFactory.decodeResource(context.getResources(), R.drawable.bus_yellow);
            holder.cardIcon.setImageBitmap(yellow);
        } else if(gpsTransactionLive.getSpeed().equals("-1")){
            //orange
            holder.cardSpeed.setText("Speed: -");
            Bitmap orange = BitmapFactory.decodeResource(context.getResources(), R.drawable.bus_orange);
            holder.cardIcon.setImageBitmap(orange);
        } else {
            //green
            Bitmap green = BitmapFactory.decodeResource(context.getResources(), R.drawable.bus_green);
            holder.cardIcon.setImageBitmap(green);
        }

        // Listeners are replaced on every bind so a recycled card acts on the item it currently
        // shows; the item's coordinates, vehicle number and location travel in a Bundle under the
        // key data.
        holder.cardImgLiveMap.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LiveMapsActivity.class);
                    Bundle b = new Bundle();
                    b.putString("lat",gpsTransactionLive.getGptLat());
                    b.putString("lng",gpsTransactionLive.getGptLng());
                    b.putString("vehNumber", gpsTransactionLive.getVehNumber());
                    b.putString("location", gpsTransactionLive.getLocation());
                    intent.putExtra("data", b);
                    context.startActivity(intent);
                }

            });

        holder.cardImgNavigation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Google Maps is targeted by class name with the item's position as the
                    // destination; startActivity throws ActivityNotFoundException when no such
                    // activity is installed.
                    String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s,%s", gpsTransactionLive.getGptLat(), gpsTransactionLive.getGptLng());
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    context.startActivity(intent);
                }

            });

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts mDataset directly; this adapter has no filtering.
        return mDataset.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView cardVehNumber;
        public TextView cardTimestamp;
        public TextView cardLocation;
        public TextView cardSpeed;
        public TextView cardAcTime;
        public TextView cardViolations;
        public ImageView cardIcon;
        public ImageView cardImgLiveMap;
        public ImageView cardImgNavigation;

        /**
         * Looks up each view once per inflated card so binding does not search the view hierarchy
         * again.
         */
        public MyViewHolder(View v) {
            super(v);
            cardVehNumber = (TextView) v.findViewById(R.id.cardVehNumber);
            cardTimestamp = (TextView) v.findViewById(R.id.cardTimestamp);
            cardLocation = (TextView) v.findViewById(R.id.cardLocation);
            cardSpeed = (TextView) v.findViewById(R.id.cardSpeed);
            cardAcTime = (TextView) v.findViewById(R.id.cardAcTime);
            cardViolations = (TextView) v.findViewById(R.id.cardViolations);
            // The icon uses the id vehIcon, without the card prefix the other views share.
            cardIcon = (ImageView) v.findViewById(R.id.vehIcon);
            cardImgLiveMap = (ImageView) v.findViewById(R.id.cardImgLiveMap);
            cardImgNavigation = (ImageView) v.findViewById(R.id.cardImgNavigate);
        }

    }
}
