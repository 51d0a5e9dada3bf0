// Stand-in for the myTarget SDK (not served by Maven Central): settings shared by the SDK's views.
package com.my.target;

public class SdkSettings {
}
