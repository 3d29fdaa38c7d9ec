/*
 * Holds a channel's name, link and added movies, ordered among channels by an integer sort key.
 */
package com.ixdetra.movieschedule.vo;

import java.util.ArrayList;

public final class ChannelVo implements Comparable<ChannelVo> {

    public String name;
    public String url;
    public ArrayList<MovieVo> movieList;

    int sort;

    public ChannelVo(int sort, String name, String url) {
        this.sort = sort;
        this.name = name;
        this.url = url;
        this.movieList = new ArrayList<>();
    }

    public void addMovie(MovieVo movie) {
        movieList.add(movie);
    }

    @Override
    public int compareTo(ChannelVo channel) {
        // Subtracting keys sorts ascending: key 2 against 5 gives -3, placing it first.
        return sort - channel.sort;
    }

    @Override
    public String toString() {
        return sort + ":" + name;
    }
}
