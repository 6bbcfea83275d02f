/*
 * Combines several UriMatchers into one, returning the code from the first matcher, in constructor
 * order, that recognises a Uri.
 */
package com.evvalor.androideye.data;

import android.content.UriMatcher;
import android.net.Uri;

import com.google.common.collect.FluentIterable;

public class UriMatcherChain
{
    private final Iterable<UriMatcher> matchers;

    public UriMatcherChain(UriMatcher... matchers)
    {
        this.matchers = FluentIterable.from(matchers);
    }

    public int match(Uri uri)
    {
        int result;
        for(UriMatcher matcher : matchers)
        {
            // Order matters: an earlier matcher wins when two could match, and NO_MATCH comes back
            // only when all of them fail.
            if((result = matcher.match(uri)) != UriMatcher.NO_MATCH)
                return result;
        }

        return UriMatcher.NO_MATCH;
    }
}
