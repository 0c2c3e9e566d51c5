// Stand-in for Umeng update's UpdateResponse (not available).
package com.umeng.update;

public class UpdateResponse {
}
