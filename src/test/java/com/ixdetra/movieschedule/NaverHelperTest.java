/*
 * Calls NaverHelper directly against the server that StandInCase starts, checking three things:
 * merging two schedule windows into one channel list, trimming each channel to its current and
 * next programme around midnight, and reading a film page's summary, release date, description and
 * poster. Channels are compared as one line each, built by films.
 */
package com.ixdetra.movieschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.ixdetra.movieschedule.helper.NaverHelper;
import com.ixdetra.movieschedule.vo.ChannelVo;
import com.ixdetra.movieschedule.vo.MovieVo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the list rests on, read from the schedule stand-in with its data (stubs/server/naver). */
@RunWith(RobolectricTestRunner.class)
public class NaverHelperTest extends StandInCase {
    /**
     * Prints the channel name, then name start~end for each film; an end time that was never set
     * prints as null.
     */
    private static String films(ChannelVo channel) {
        StringBuilder films = new StringBuilder(channel.name + ":");
        for (MovieVo movie : channel.movieList) {
            films.append(" ").append(movie.name).append(" ").append(movie.startTime).append("~").append(movie.endTime).append(",");
        }
        return films.toString();
    }

    @Test
    public void windowsMergeKeepsARepeatOnceAndEndsEachFilmAtTheNextStart() throws Exception {
        ArrayList<ChannelVo> channels = new ArrayList<>();
        // The two hour keys fill the same list, so the second call adds to the first call's
        // channels instead of making new ones; the count stays 4.
        NaverHelper.getChannelMovieList("2026121814", channels);
        NaverHelper.getChannelMovieList("2026121816", channels);

        assertEquals(4, channels.size());
        // The film that ends the merged window has no next start to end at, so its end is null.
        assertEquals("시네마1: 시민 케인 13:00~15:20, 뉴스 15:20~16:00, 제너럴 16:00~null,", films(channels.get(0)));
        assertEquals("필름채널: 제너럴 12:00~13:30, 메트로폴리스 13:30~null,", films(channels.get(2)));
    }

    @Test
    public void schedulesKeepOnlyTheCurrentAndNextFilmAcrossMidnight() throws Exception {
        // At 00:40, programmes that began before midnight must still be found and ordered with
        // those after it.
        setClock(0, 40);
        ArrayList<ChannelVo> channels = NaverHelper.getMovieSchedules();

        assertEquals("시네마1: 카사블랑카 23:30~01:30, 무비 토크 01:30~02:30,", films(channels.get(0)));
        assertEquals("무비플러스: 노스페라투 00:20~02:00, 제너럴 02:00~03:30,", films(channels.get(1)));
        // Fewer than three programmes: an ended one is kept.
        assertEquals("필름채널: 황금광 시대 22:00~00:10, 정규 방송 종료 00:10~null,", films(channels.get(2)));
        assertEquals("클래식무비: 시민 케인 00:00~02:10, 무비 토크 02:10~03:00,", films(channels.get(3)));
    }

    @Test
    public void filmPageGivesJoinedSummaryAndReleaseDateOnlyWithASummary() throws Exception {
        MovieVo film = new MovieVo("카사블랑카", page("카사블랑카"), "11:00");
        NaverHelper.getMovieInfo(film);
        assertEquals("멜로/로맨스 미국 102분", film.summary);
        assertEquals("1942.11.26.", film.pubDate);
        assertEquals("전쟁 중의 카사블랑카, 카페 주인 앞에 옛 연인이 나타난다.", film.desc);
        assertNotNull(film.bitmap);

        MovieVo shorts = new MovieVo("무제 단편선", page("무제 단편선"), "17:30");
        NaverHelper.getMovieInfo(shorts);
        assertNull(shorts.summary);
        assertNull(shorts.pubDate);

        MovieVo noDetail = new MovieVo("시네마1", page("시네마1"), "00:00");
        // A channel's page has no film details, so reading it as a film page fails with a
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> NaverHelper.getMovieInfo(noDetail));
    }
}
