// Stand-in for Umeng update's UmengDialogButtonListener (not available): a type only.
package com.umeng.update;

public interface UmengDialogButtonListener {
}
