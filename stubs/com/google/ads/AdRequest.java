package com.google.ads;

/** Stand-in for the old AdMob SDK's AdRequest (the SDK is not served): an ad request with no options. */
public class AdRequest {
}
