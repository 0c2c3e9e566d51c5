/*
 * Gives typed, keyed access to one private SharedPreferences file that holds account, login,
 * session, location and setting values. Each reader method on MyPref_ returns a field bound to a
 * fixed key, with a default used when that key is absent. edit() hands out a MyPrefEditor_ whose
 * methods stage writes under the same key strings. Readers and editor spell each key separately,
 * so renaming a key means changing both places, or reads fall back to the default. Which file is
 * opened depends on the class of the Context passed in.
 */
package com.oblafen.mengma.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class MyPref_
    extends SharedPreferencesHelper
{


    public MyPref_(Context context) {
        // The file name depends on the context's class, so contexts of different classes open
        // different files. Example: package com.oblafen.mengma with class
        // com.oblafen.mengma.MainActivity gives "MainActivity_MyPref".
        super(context.getSharedPreferences(getLocalClassName(context) +"_MyPref", Context.MODE_PRIVATE));
    }

    /**
     * Returns a new editor over the same SharedPreferences on each call; writes staged on it show
     * up in this object's fields only once that editor is applied.
     */
    public MyPrefEditor_ edit() {
        return new MyPrefEditor_(getSharedPreferences());
    }

    // Class name of the context, without the package prefix when it lies inside the app package.
    private static String getLocalClassName(Context context) {
        final String packageName = context.getPackageName();
        final String className = context.getClass().getName();
        final int packageNameLength = packageName.length();
        // The length check keeps charAt in range when the class name equals the package name. The
        // '.' check keeps a name like com.oblafen.mengmaX.Foo whole, because it only shares a text
        // prefix with the package.
        if (!className.startsWith(packageName)||(className.length()<=packageNameLength)||((className.charAt(packageNameLength))!= '.')) {
            return className;
        }
        // Drops the package and its dot: package com.oblafen.mengma (18 chars) with class
        // com.oblafen.mengma.ui.Foo gives substring(19), which is "ui.Foo".
        return className.substring((packageNameLength+ 1));
    }

    public StringPrefField connectId() {
        // An empty string is the default here and in the other string fields, so a stored ""
        // cannot be told apart from a missing key.
        return stringField("connectId", ("")) ;
    }

    public IntPrefField loginType() {
        return intField("loginType", (0)) ;
    }

    public StringPrefField accountName() {
        return stringField("accountName", ("")) ;
    }

    public StringPrefField accountMail() {
        return stringField("accountMail", ("")) ;
    }

    public StringPrefField password() {
        return stringField("password", ("")) ;
    }

    public IntPrefField userType() {
        // Unlike loginType, whose default is 0, a missing userType reads as 2.
        return intField("userType", (2)) ;
    }

    public StringPrefField openUserId() {
        return stringField("openUserId", ("")) ;
    }

    public StringPrefField userId() {
        return stringField("userId", ("")) ;
    }

    public StringPrefField imToken() {
        return stringField("imToken", ("")) ;
    }

    public StringPrefField lastMapLocation() {
        // The default is two decimal numbers joined by '#', so splitting it on '#' gives two parts
        // even before any location is saved.
        return stringField("lastMapLocation", ("44.0000#113.0000")) ;
    }

    public StringPrefField versionName() {
        return stringField("versionName", ("")) ;
    }

    public StringPrefField uid_d() {
        return stringField("uid_d", ("")) ;
    }

    public StringPrefField uid_h() {
        return stringField("uid_h", ("")) ;
    }

    public StringPrefField car_weigth() {
        return stringField("car_weigth", ("")) ;
    }

    public BooleanPrefField needPush() {
        // Push reads as on until something is stored, while needTts below reads false until set.
        return booleanField("needPush", (true)) ;
    }

    public BooleanPrefField needTts() {
        return booleanField("needTts", (false)) ;
    }

    public StringPrefField channelID() {
        return stringField("channelID", ("")) ;
    }

    /**
     * Chained writer: each method returns an editor field whose setters return this editor, so
     * several keys can be set before applying once.
     */
    public static final class MyPrefEditor_
        extends EditorHelper<MyPrefEditor_>
    {

        /**
         * Package-private, so code outside this package gets editors only through edit().
         */
        MyPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<MyPrefEditor_> connectId() {
            // Key strings here must match the reader methods above exactly; a mismatch writes one
            // key while reads return the other key's default.
            return stringField("connectId");
        }

        public IntPrefEditorField<MyPrefEditor_> loginType() {
            return intField("loginType");
        }

        public StringPrefEditorField<MyPrefEditor_> accountName() {
            return stringField("accountName");
        }

        public StringPrefEditorField<MyPrefEditor_> accountMail() {
            return stringField("accountMail");
        }

        public StringPrefEditorField<MyPrefEditor_> password() {
            return stringField("password");
        }

        public IntPrefEditorField<MyPrefEditor_> userType() {
            return intField("userType");
        }

        public StringPrefEditorField<MyPrefEditor_> openUserId() {
            return stringField("openUserId");
        }

        public StringPrefEditorField<MyPrefEditor_> userId() {
            return stringField("userId");
        }

        public StringPrefEditorField<MyPrefEditor_> imToken() {
            return stringField("imToken");
        }

        public StringPrefEditorField<MyPrefEditor_> lastMapLocation() {
            return stringField("lastMapLocation");
        }

        public StringPrefEditorField<MyPrefEditor_> versionName() {
            return stringField("versionName");
        }

        public StringPrefEditorField<MyPrefEditor_> uid_d() {
            return stringField("uid_d");
        }

        public StringPrefEditorField<MyPrefEditor_> uid_h() {
            return stringField("uid_h");
        }

        public StringPrefEditorField<MyPrefEditor_> car_weigth() {
            return stringField("car_weigth");
        }

        public BooleanPrefEditorField<MyPrefEditor_> needPush() {
            return booleanField("needPush");
        }

        public BooleanPrefEditorField<MyPrefEditor_> needTts() {
            return booleanField("needTts");
        }

        public StringPrefEditorField<MyPrefEditor_> channelID() {
            return stringField("channelID");
        }

    }

}
