package sig.skreen.unique;

import android.app.Application;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;

import sig.skreen.unique.utils.LogDatabaseHelper;
import sig.skreen.unique.utils.PhotoDatabase;

/**
 * Project : SkreenUnique
 * Package : sig.skreen.unique
 */
public class SkreenUniqueApplication extends Application {
    /**
     * onCreate runs before any activity of the process, so both databases are open before any
     * screen queries them.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        c_2 displayImageOptions = new c_2.a_2()
                .a(R.drawable.loading_image)
                .b(true)
                .c(true)
                .a(true)
                .a();

        e_2 config = new e_2.a_2(this)
                .a(displayImageOptions)
                .a(15)
                .a();

        d_2.a().a(config);
        PhotoDatabase.getInstance(this).open2();
        LogDatabaseHelper.getInstance(this).open();
    }
}
