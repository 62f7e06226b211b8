/*
 * A news headline record with a link, a timestamp, a source and a paywall flag, all held in final
 * fields. Equality and hashing look only at the URL. Two items with the same URL but different
 * headlines or dates therefore count as one entry in sets and maps.
 */
package com.cylania.news;

import java.util.Date;
import java.util.Objects;

public class NewsItem {
    private final String headline;
    private final String url;
    private final Date occurredAt;
    private final String sourceAttribution;
    private final boolean isBehindPaywall;

    /**
     * The four-argument form marks the item as not behind a paywall.
     */
    public NewsItem(String headline, String url, Date occurredAt, String sourceAttribution) {
        this(headline, url, occurredAt, sourceAttribution, false);
    }

    public NewsItem(String headline, String url, Date occurredAt, String sourceAttribution, boolean isBehindPaywall) {
        this.headline = headline;
        this.url = url;
        this.occurredAt = occurredAt;
        this.sourceAttribution = sourceAttribution;
        this.isBehindPaywall = isBehindPaywall;
    }

    public String getHeadline() {
        return headline;
    }

    public String getUrl() {
        return url;
    }

    public Date getOccurredAt() {
        return occurredAt;
    }

    public String getSourceAttribution() {
        return sourceAttribution;
    }

    public boolean isBehindPaywall() {
        return isBehindPaywall;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NewsItem)) {
            return false;
        }
        NewsItem other = (NewsItem) o;
        // Compares URLs only. This item's URL must be non-null here, while the other item's URL
        // may be null.
        return getUrl().equals(other.getUrl());
    }

    @Override
    public int hashCode() {
        // Hashes the URL alone so that it stays consistent with equals.
        return Objects.hash(getUrl());
    }
}
