// Stand-in for the myTarget SDK (not served by Maven Central): a full-screen page of an ad.
package com.my.target;

public interface PageView {
}
