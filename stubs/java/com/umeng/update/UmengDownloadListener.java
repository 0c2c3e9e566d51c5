// Stand-in for Umeng update's UmengDownloadListener (not available): a type only.
package com.umeng.update;

public interface UmengDownloadListener {
}
