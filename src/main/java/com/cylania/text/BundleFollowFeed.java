/*
 * Empty bundle that calls the Root constructor with no sections.
 */
package com.cylania.text;

/**
 * Texts for the follow feed. Nothing in this library looks any up yet, so it holds no entries.
 */
public class BundleFollowFeed extends TextBundle.Root
{
    BundleFollowFeed()
    {
        super();
    }
}
