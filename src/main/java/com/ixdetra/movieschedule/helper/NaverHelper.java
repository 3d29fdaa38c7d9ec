/*
 * Builds a per-channel movie schedule from Naver search pages. getMovieSchedules requests four
 * schedule windows, one, three, five and seven hours ahead, through getChannelMovieList. That
 * method parses a JSONP reply whose HTML lists channels on the left and, on the right, one row of
 * movies per channel, and it appends new movies to a shared list of ChannelVo. getMovieSchedules
 * then cuts each channel down to the movie currently showing and the next one. getMovieInfo is
 * called separately: it fills one MovieVo's image URL, summary, release date and description from
 * its detail page, then downloads the poster through ImageHelper.
 */
package com.ixdetra.movieschedule.helper;

import android.util.Log;

import com.ixdetra.movieschedule.vo.ChannelVo;
import com.ixdetra.movieschedule.vo.MovieVo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class NaverHelper {
    public static ArrayList<ChannelVo> getMovieSchedules() throws Exception {
        ArrayList<ChannelVo> channelVoArrayList = new ArrayList<>();

        // Hour precision matches the u4 parameter, which getChannelMovieList completes by
        // appending "0000".
        SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");

        Calendar c = Calendar.getInstance();
        Log.d("NAVER", "Current Date : " + hourFormat.format(c.getTime()));
        // The calendar moves cumulatively, +1 and then +2 three times, so the windows are 1, 3, 5
        // and 7 hours ahead; at 13:40 they are hours 14, 16, 18 and 20.
        c.add(Calendar.HOUR_OF_DAY, 1);
        Date one = c.getTime();
        c.add(Calendar.HOUR_OF_DAY, 2);
        Date two = c.getTime();
        c.add(Calendar.HOUR_OF_DAY, 2);
        Date three = c.getTime();
        c.add(Calendar.HOUR_OF_DAY, 2);
        Date four = c.getTime();

        ArrayList<String> times = new ArrayList<>();
        times.add(hourFormat.format(one));
        times.add(hourFormat.format(two));
        times.add(hourFormat.format(three));
        times.add(hourFormat.format(four));

        // 여러 시간대의 편성표 데이터를 읽어 온다.
        for (int i = 0; i < times.size(); i++) {
            // Order matters: the first call creates the channel list and later calls append to
            // each channel's movies, so a movie seen in two windows is stored once.
            getChannelMovieList(times.get(i), channelVoArrayList);
        }

        SimpleDateFormat dateformat = new SimpleDateFormat("HHmm");
        Calendar cal = Calendar.getInstance();
        // HHmm read as an integer, so 21:30 becomes 2130 and can be compared with the digits of a
        // start time.
        int curTime = Integer.parseInt(dateformat.format(cal.getTime()));

        // 현재 시간에 상영중이거나 상영 예정인 영화만 남긴다.
        for (int i = 0; i < channelVoArrayList.size(); i++) {

            ChannelVo vo = channelVoArrayList.get(i);

            Log.d("NAVER", "------------------------------------------------------------------------------------------");
            Log.d("NAVER", vo.name);
            Log.d("NAVER", "------------------------------------------------------------------------------------------");

            // 이미 상영이 끝난 영화는 제거한다.
            int delLastIdx = -1;
            // Scans forward while the next movie has already started, marking every movie before
            // it as over.
            for (int j = 0; j < vo.movieList.size() - 2; j++) {
                int nxtIdx = j + 1;

                // 다음 인덱스가 마지막인경우 더 이상 필요 없음.
                if (nxtIdx > vo.movieList.size() - 1) {
                    break;
                }

                // 다음 영화가 현재 시간 이전에 시작했는지 확인.
                int nextTime = Integer.parseInt(vo.movieList.get(nxtIdx).startTime.replaceAll("[^0-9]", ""));
                // curTime must be later than nextTime by less than 1000 in HHmm units. An
                // early-morning start read at a late hour, such as 0100 at 2330, differs by 2230
                // and stops the scan.
                if (curTime > nextTime && Math.abs(curTime - nextTime) < 1000) {
                    delLastIdx = j;
                    continue;
                }
                break;
            }

            // Removes from delLastIdx down to index 0, highest first so the smaller indices do not
            // shift. Example at 2130 with starts 1900, 2100 and 2300: j=0 finds 2100 already
            // started and sets delLastIdx to 0, the bound size-2 ends the scan, and 1900 is
            // removed.
            for (int j = delLastIdx; j >= 0; j--) {
                vo.movieList.remove(j);
            }

            // 앞의 두 개만 유지한다. 나머지 대기목록은 제거.
            for (int j = vo.movieList.size() - 1; j >= 0; j--) {
                if (j > 1) {
                    vo.movieList.remove(j);
                }
            }
        }
        return channelVoArrayList;
    }

    public static void getChannelMovieList(String time, ArrayList<ChannelVo> channelVoArrayList) throws Exception {
        HttpURLConnection conn = null;
        InputStreamReader in = null;
        BufferedReader br = null;
        try {
            // The host can be overridden with the naver.url system property; the rest of the query
            // is fixed, and u4 carries the requested hour.
            String urlstr = System.getProperty("naver.url", "https://m.search.naver.com") + "/p/csearch/content/nqapirender.nhn?callback=jQuery1124020352951583022638_1602651263495&pkid=66&where=nexearch&key=MultiChannelWeekSchedule&u1=200&u3=11&u6=Y&_=1602651263497";
            String url = urlstr + "&u4=" + time + "0000";

            Log.d("NAVER", url);
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.connect();

            in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            br = new BufferedReader(in);

            String data = "";
            String s = null;

            // Lines are joined without separators before the JSON parse below.
            while ((s = br.readLine()) != null) {
                data += s;
            }

            // Strips the JSONP wrapper by keeping only the text between the first "(" and the last
            // ")".
            data = data.substring(data.indexOf("(") + 1, data.lastIndexOf(")"));
            JSONObject json = new JSONObject(data);
            // The value is discarded; the call only makes a reply without statusCode throw a
            // JSONException.
            json.getString("statusCode");
            String date = json.getString("baseScheduleDateTime");
            String html = json.getString("dataHtml");

            Log.d("NAVER", date);
            Document doc = Jsoup.parse(html);

            Element movie = null;

            // Channels are read only on the first fetch; their positions become the indices that
            // movie rows in every later fetch are matched against.
            if (channelVoArrayList.size() == 0) {
                Element listLeft = doc.selectFirst("div[class=list_left]");
                Elements channels = listLeft.select("li[class=item]");

                Log.d("NAVER", "Channel Size : " + channels.size());

                for (int i = 0; i < channels.size(); i++) {
                    Element link = channels.get(i).selectFirst("a");
                    String name = link.text();
                    // Channel and movie links default to a different host than the schedule
                    // request, though the same property overrides both.
                    String channelUrl = System.getProperty("naver.url", "https://search.naver.com") + "/search.naver" + link.attr("href");

                    Log.d("NAVER", "Channel : " + name);
                    Log.d("NAVER", "        : " + channelUrl);

                    channelVoArrayList.add(new ChannelVo(i, name, channelUrl));
                }
            }

            Element listRight = doc.selectFirst("div[class=list_right]");
            // Row i of this list is paired with channel i by position; a reply with more rows than
            // known channels throws when the channel is looked up.
            Elements movies = listRight.select("li[class=item]");

            Log.d("NAVER", "Movie Size : " + movies.size());

            for (int i = 0; i < movies.size(); i++) {
                MovieVo lastMovie = null;
                ChannelVo channelVo = channelVoArrayList.get(i);

                // lastMovie starts as the channel's last stored movie, possibly from an earlier
                // window, so a movie that continues into this window counts as a repeat.
                if (channelVo.movieList.size() == 0) {
                    lastMovie = null;
                } else {
                    lastMovie = channelVo.movieList.get(channelVo.movieList.size() - 1);
                }

                movie = movies.get(i);
                Log.d("NAVER", "Movie : " + movie.children().size());
                for (int j = 0; j < movie.children().size(); j++) {
                    Element movieDetail = movie.children().get(j);
                    Log.d("NAVER", "--------------> " + movieDetail.text());
                    String movieName = null;
                    String movieUrl = null;

                    Element link = movieDetail.selectFirst("a");
                    Element name = movieDetail.selectFirst("span[class=pr_title _text]");

                    if (link != null) {
                        movieName = link.text();
                        movieUrl = System.getProperty("naver.url", "https://search.naver.com") + "/search.naver" + link.attr("href");
                    } else if (name != null) {
                        movieName = name.text();
                    } else {
                        // Rows with neither a link nor a title are skipped. Without a link movieUrl
                        // stays null, and getMovieInfo then fetches nothing.
                        continue;
                    }

                    Log.d("NAVER", "                " + movieName);
                    Log.d("NAVER", "                " + movieUrl);

                    // Every kept row must contain span.time, since the result of selectFirst is
                    // used directly.
                    String timeStr = movieDetail.selectFirst("span[class=time]").text();
                    Log.d("NAVER", "                " + timeStr);
                    MovieVo movieVo = new MovieVo(movieName, movieUrl, timeStr);

                    // 가장 처음 데이터 인경우 입력한다.
                    if (lastMovie == null) {
                        channelVo.movieList.add(movieVo);
                    }
                    // 직전에 입력된 데이터와 다를경우 추가 한다.
                    else if (!movieVo.name.equals(lastMovie.name)) {
                        // lastMovie is the last stored movie, which the new one ends; a repeat
                        // leaves its endTime alone.
                        lastMovie.endTime = movieVo.startTime;
                        channelVo.movieList.add(movieVo);
                    } else {
                        // 같을경우 무시한다.
                        continue;
                    }

                    // The new movie becomes the comparison point for the next row, so only
                    // consecutive repeats are merged; the same title after a different one is
                    // added again.
                    lastMovie = movieVo;
                }
            }

        } catch (Exception e) {
            // Exceptions are rethrown unchanged; the finally block still disconnects and closes
            // the readers, ignoring errors from closing.
            throw e;
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }

            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void getMovieInfo(MovieVo movieVo) throws Exception {
        HttpURLConnection conn = null;
        InputStreamReader in = null;
        BufferedReader br = null;
        try {

            // A movie without a link has no url and is left unchanged; the finally block then has
            // nothing to close.
            if (movieVo.url == null) {
                return;
            }
            URL u = new URL(movieVo.url);
            conn = (HttpURLConnection) u.openConnection();
            conn.connect();

            in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            br = new BufferedReader(in);

            String data = "";
            String s = null;

            while ((s = br.readLine()) != null) {
                data += s;
            }

            Document doc = Jsoup.parse(data);

            // The page must contain div.detail_info, otherwise detailInfo is null and the next
            // line throws.
            Element detailInfo = doc.selectFirst("div[class=detail_info]");

            // 이미지
            Element img = detailInfo.selectFirst("img");
            if (img != null) {
                movieVo.imgUrl = img.attr("src");
            }

            Elements infoGroups = detailInfo.select("div[class=info_group]");

            // 요약
            if (infoGroups.size() > 0) {
                Element summaryGroup = infoGroups.get(0);

                Element summaryDd = summaryGroup.selectFirst("dd");
                // Only the direct text nodes of the first dd are used, trimmed and joined with
                // single spaces, so "Drama", "  " and "US" give "Drama US"; text inside child
                // elements is skipped.
                for (int i = 0; i < summaryDd.childNodes().size(); i++) {
                    Node child = summaryDd.childNodes().get(i);
                    if (child instanceof TextNode) {
                        String text = ((TextNode) child).text();

                        if (movieVo.summary == null && text.trim().length() > 0) {
                            movieVo.summary = text.trim();
                        } else if (text.trim().length() > 0) {
                            movieVo.summary += (" " + text.trim());
                        }
                    }
                }
            }

            // 개봉일
            if (movieVo.summary != null) {
                // The release date is read only when a summary was found and a second info_group
                // exists.
                if (infoGroups.size() > 1) {
                    Element pubDateGroup = infoGroups.get(1);
                    Element pubDateDd = pubDateGroup.selectFirst("dd");
                    movieVo.pubDate = pubDateDd.text();
                }
            }

            // 영화 상세 설명
            Element desc = detailInfo.selectFirst("span[class=desc _text]");
            if (desc != null) {
                movieVo.desc = desc.text();
            }

            // Blocks while the poster downloads; a null imgUrl or any download error leaves bitmap
            // null instead of throwing.
            movieVo.bitmap = ImageHelper.getImageByUrl(movieVo.imgUrl);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }

            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
