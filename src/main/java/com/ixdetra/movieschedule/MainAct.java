/*
 * Loads a movie schedule grouped by channel and shows it as a list, with a loading overlay until
 * the data is in. onCreate starts a background thread that fills channelList and posts message 100
 * to handler. The handler then starts one thread per movie to fetch its details; each posts 200,
 * and movieCnt and loadedMovieCnt track them. When the two counts match, ChannelAdapter is set on
 * the list, and each row opens WebAct with a channel or movie URL. Any failure posts -1, which
 * shows a toast and hides the overlay.
 */
package com.ixdetra.movieschedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixdetra.movieschedule.helper.ADHelper;
import com.ixdetra.movieschedule.helper.NaverHelper;
import com.ixdetra.movieschedule.vo.ChannelVo;
import com.ixdetra.movieschedule.vo.MovieVo;

import java.util.ArrayList;

public class MainAct extends AppCompatActivity
{
    ListView lvChannel;

    /**
     * Written by the search thread and read on the UI thread only after message 100 arrives. That
     * message is posted after the assignment, so the handler sees the fetched list.
     */
    ArrayList<ChannelVo> channelList;

    ImageView ivLoading;
    LinearLayout llLoading;

    /**
     * Both counters are changed only inside handleMessage. movieCnt counts the detail lookups
     * started, and loadedMovieCnt counts those that have reported 200.
     */
    int movieCnt;
    int loadedMovieCnt;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        llLoading = findViewById(R.id.ll_loading);
        // The overlay covers the list while data loads. The handler hides it on success, on an
        // empty schedule or on error.
        llLoading.setVisibility(View.VISIBLE);

        ivLoading = findViewById(R.id.iv_loading);
        // The animation list is set as the background and started by hand, since an
        // AnimationDrawable does not run by itself.
        ivLoading.setBackgroundResource(R.drawable.ani_loading);
        ((AnimationDrawable)ivLoading.getBackground()).start();

        lvChannel = findViewById(R.id.lv_channel);

        // Returns at once; the fetch runs on its own thread and reports back only through handler
        // messages.
        search();

        ADHelper.settingAd(this);
        ADHelper.initRectangleAd(this);
    }

    /**
     * Back asks for confirmation in a dialog that also holds the rectangle ad view, instead of
     * leaving the activity at once.
     */
    @Override public void onBackPressed()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("앱을 종료하시겠습니까?");
        builder.setView(ADHelper.getRectangleAd(this));
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.setPositiveButton("예", new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                // Ends the whole process rather than only finishing this activity.
                System.exit(0);
            }
        });
        builder.show();
    }

    private void search()
    {
        // Network work stays off the UI thread; this thread touches no views and hands its result
        // over by message.
        new Thread()
        {
            public void run()
            {
                try
                {
                    channelList = NaverHelper.getMovieSchedules();
                    handler.sendEmptyMessage(100);
                }
                catch(Exception e)
                {
                    Log.e("ERR", Log.getStackTraceString(e));
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Built with the no-argument constructor in a field initializer, so it binds to the looper of
     * the thread that constructs the activity, and all view updates below run there. Codes are 100
     * for the schedule fetched, 200 for one movie's details fetched and -1 for any failure.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            if(msg.what == 100)
            {
                // The whole loop runs inside one message, so movieCnt reaches its final total
                // before any 200 can be handled; those messages queue behind this call. Example:
                // channels with 2 and 3 movies give movieCnt 5, and the list is shown on the fifth
                // 200.
                for(int i = 0; i < channelList.size(); i++)
                {
                    final ChannelVo channel = channelList.get(i);

                    for(int j = 0; j < channel.movieList.size(); j++)
                    {
                        movieCnt++;

                        final MovieVo movie = channel.movieList.get(j);

                        new Thread()
                        {
                            public void run()
                            {
                                try
                                {
                                    Thread.sleep(50);
                                    // The return value is not used; the adapter later reads fields
                                    // of these same MovieVo objects, which is why the list is
                                    // built only after every lookup has reported.
                                    NaverHelper.getMovieInfo(movie);

                                    handler.sendEmptyMessage(200);
                                }
                                catch(Exception e)
                                {
                                    Log.e("ERR", Log.getStackTraceString(e));
                                    handler.sendEmptyMessage(-1);
                                }
                            }
                        }.start();
                    }
                }

                // With no movies at all no 200 follows, so the list is shown here.
                if(movieCnt == 0)
                {
                    lvChannel.setAdapter(new ChannelAdapter(MainAct.this, 0, channelList));
                    llLoading.setVisibility(View.GONE);
                }
            }
            else if(msg.what == 200)
            {
                loadedMovieCnt++;

                if(movieCnt == loadedMovieCnt)
                {
                    // A new adapter over the whole channelList is set once, when the last lookup
                    // reports in.
                    lvChannel.setAdapter(new ChannelAdapter(MainAct.this, 0, channelList));

                    llLoading.setVisibility(View.GONE);
                }
            }
            else if(msg.what == -1)
            {
                // Both the schedule fetch and each movie lookup can post -1, so every failing
                // thread shows its own toast and hides the overlay.
                Toast.makeText(MainAct.this, "인터넷 또는 서버에 연결 할 수 없습니다.", Toast.LENGTH_LONG).show();
                llLoading.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Renders one row per channel. Only the first two movies of a channel are shown, in the movie1
     * and movie2 slots.
     */
    private class ChannelAdapter extends ArrayAdapter<ChannelVo>
    {
        private ArrayList<ChannelVo> items;

        public ChannelAdapter(Context context, int textViewResourceId, ArrayList<ChannelVo> items)
        {
            // The resource id passed is 0 and is not used, because getView inflates main_list_item
            // itself.
            super(context, textViewResourceId, items);

            this.items = items;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled through convertView, so every text and visibility below is set on
            // both branches to clear what a previous channel left behind.
            View v = convertView;

            if(v == null)
            {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.main_list_item, null);
            }

            final ChannelVo channel = items.get(position);

            MovieVo movie1 = null;
            MovieVo movie2 = null;

            // A channel with fewer than two movies leaves the missing slots null, and the null
            // branches below hide them.
            if(channel.movieList.size() > 0)
            {
                movie1 = channel.movieList.get(0);
            }

            if(channel.movieList.size() > 1)
            {
                movie2 = channel.movieList.get(1);
            }

            LinearLayout llChannel = v.findViewById(R.id.ll_channel);
            // Listeners are set again on each bind, so a recycled row opens the URL of the channel
            // it now shows.
            llChannel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(MainAct.this, WebAct.class);
                    intent.putExtra("URL", channel.url);
                    startActivity(intent);
                }
            });

            ImageView ivDots = v.findViewById(R.id.iv_dots);

            // The dot colour is multiplied into the image and cycles every four rows. For example,
            // position 5 gives mod 1 and the second colour, and position 8 gives mod 0 and the
            // first.
            int mod = position % 4;
            if(mod == 0)
            {
                ivDots.setColorFilter(Color.parseColor("#008000"), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
            else if(mod == 1)
            {
                ivDots.setColorFilter(Color.parseColor("#c21808"), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
            else if(mod == 2)
            {
                ivDots.setColorFilter(Color.parseColor("#1167b1"), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
            else
            {
                ivDots.setColorFilter(Color.parseColor("#fb9c18"), android.graphics.PorterDuff.Mode.MULTIPLY);
            }

            TextView tvChannel = v.findViewById(R.id.tv_channel);
            tvChannel.setText(channel.name);

            final MovieVo finalMovie1 = movie1;

            LinearLayout llMovie1 = v.findViewById(R.id.ll_movie1);
            llMovie1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The slot stays clickable when empty or when the lookup left no url; a short
                    // toast is shown instead of opening WebAct.
                    if(finalMovie1 != null && finalMovie1.url != null)
                    {
                        Intent intent = new Intent(MainAct.this, WebAct.class);
                        intent.putExtra("URL", finalMovie1.url);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(MainAct.this, "상세정보가 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ImageView ivImage1 = v.findViewById(R.id.iv_image1);
            TextView tvTitle1 = v.findViewById(R.id.tv_title1);
            TextView tvTime1 = v.findViewById(R.id.tv_time1);
            TextView tvSummary1 = v.findViewById(R.id.tv_summary1);
            TextView tvPubDate1 = v.findViewById(R.id.tv_pub_date1);

            if(movie1 != null)
            {
                // A missing bitmap falls back to the empty_movie placeholder.
                if(movie1.bitmap != null)
                {
                    ivImage1.setImageBitmap(movie1.bitmap);
                }
                else
                {
                    ivImage1.setImageResource(R.drawable.empty_movie);
                }
                ivImage1.setVisibility(View.VISIBLE);

                tvTitle1.setText(movie1.name);
                tvTitle1.setSelected(true);
                tvTitle1.setVisibility(View.VISIBLE);

                // Joined as start ~ end; a null time prints as the text null through string
                // concatenation.
                tvTime1.setText(movie1.startTime + " ~ " + movie1.endTime);
                tvTime1.setVisibility(View.VISIBLE);

                tvSummary1.setText(movie1.summary);
                tvSummary1.setVisibility(View.VISIBLE);

                tvPubDate1.setText(movie1.pubDate);
                tvPubDate1.setVisibility(View.VISIBLE);
            }
            else
            {
                // GONE rather than INVISIBLE lets the slot collapse when the channel has no first
                // movie.
                ivImage1.setVisibility(View.GONE);
                tvTitle1.setVisibility(View.GONE);
                tvTime1.setVisibility(View.GONE);
                tvSummary1.setVisibility(View.GONE);
                tvPubDate1.setVisibility(View.GONE);
            }

            final MovieVo finalMovie2 = movie2;

            LinearLayout llMovie2 = v.findViewById(R.id.ll_movie2);
            llMovie2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(finalMovie2 != null && finalMovie2.url != null)
                    {
                        Intent intent = new Intent(MainAct.this, WebAct.class);
                        intent.putExtra("URL", finalMovie2.url);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(MainAct.this, "상세정보가 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ImageView ivImage2 = v.findViewById(R.id.iv_image2);
            TextView tvTitle2 = v.findViewById(R.id.tv_title2);
            TextView tvTime2 = v.findViewById(R.id.tv_time2);
            TextView tvSummary2 = v.findViewById(R.id.tv_summary2);
            TextView tvPubDate2 = v.findViewById(R.id.tv_pub_date2);

            // The second slot mirrors the first, with the same placeholder and hiding rules.
            if(movie2 != null)
            {
                if(movie2.bitmap != null)
                {
                    ivImage2.setImageBitmap(movie2.bitmap);
                }
                else
                {
                    ivImage2.setImageResource(R.drawable.empty_movie);
                }
                ivImage2.setVisibility(View.VISIBLE);

                tvTitle2.setText(movie2.name);
                tvTitle2.setSelected(true);
                tvTitle2.setVisibility(View.VISIBLE);

                tvTime2.setText(movie2.startTime + " ~ " + movie2.endTime);
                tvTime2.setVisibility(View.VISIBLE);

                tvSummary2.setText(movie2.summary);
                tvSummary2.setVisibility(View.VISIBLE);

                tvPubDate2.setText(movie2.pubDate);
                tvPubDate2.setVisibility(View.VISIBLE);
            }
            else
            {
                ivImage2.setVisibility(View.GONE);
                tvTitle2.setVisibility(View.GONE);
                tvTime2.setVisibility(View.GONE);
                tvSummary2.setVisibility(View.GONE);
                tvPubDate2.setVisibility(View.GONE);
            }

            return v;
        }
    }
}
