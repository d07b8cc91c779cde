/*
 * Shows saved output files in four swiped tabs and lets the user make one of them a contact's
 * ringtone. onCreate scans the library, fills a ViewPager with SavedFilesPagerAdapter and sets up
 * the toolbar. A fragment holding this activity as its Menuclick callback triggers clickOnmenu,
 * which stores the file's MediaStore URI in ringtoneUri and opens the contact picker.
 * onActivityResult then writes that URI into the picked contact's custom ringtone, so clickOnmenu
 * must run before the PICK_CONTACT result arrives.
 */
package jn.app.mp3allinonepro;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jn.app.mp3allinonepro.Fragment.MergedMp3Fragment;
import jn.app.mp3allinonepro.Fragment.MixedMp3Fragment;
import jn.app.mp3allinonepro.Fragment.RecordedFragment;
import jn.app.mp3allinonepro.Fragment.TrimmedMp3Fragment;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.interfaces.Menuclick;

public class GeneratedFileActivity extends AppCompatActivity implements Menuclick {

    private Toolbar toolbar;
    private SavedFilesPagerAdapter adapter;
    private ViewPager viewPager;
    private PagerTabStrip pagerstrip;
    private LinearLayout SavedFileFirstAdLayout,SavedFileSecondAdLayout;

    /**
     * Request code that ties the contact picker's result back to the ringtone update in
     * onActivityResult.
     */
    private static final int PICK_CONTACT = 101;
    /**
     * Set by clickOnmenu and read by onActivityResult. It is kept as a field because the contact
     * picker returns through a separate callback.
     */
    private Uri ringtoneUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generated_file);

        // Called before the fragments are created, so the tabs are built after the library scan
        // has run.
        Library.scanAll(this);

        viewPager = (ViewPager) findViewById(R.id.MusicViewPager);
        pagerstrip = (PagerTabStrip) findViewById(R.id.strip);

        Typeface fontTypeFace = Typeface.createFromAsset(getAssets(),
                "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        // Changes only the TextView children the tab strip has at this point. Each one gets the
        // typeface loaded from assets.
        for ( int i = 0; i < pagerstrip.getChildCount(); ++i ) {
            View nextChild = pagerstrip.getChildAt(i);
            if ( nextChild instanceof TextView ) {
                TextView textViewToConvert = (TextView) nextChild;
                textViewToConvert.setTypeface(fontTypeFace);
            }
        }

        SavedFileFirstAdLayout = (LinearLayout) findViewById(R.id.SavedFileFirstAdLayout);
        SavedFileSecondAdLayout = (LinearLayout) findViewById(R.id.SavedFileSecondAdLayout);

        adapter = new SavedFilesPagerAdapter(
                getSupportFragmentManager()
        );
        viewPager.setAdapter(adapter); // Set the View Pager Adapter into ViewPager


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Saved Files");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_backdefault);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

    }

    /**
     * Fixed four-tab adapter. The position sets both the fragment built in getItem and its title
     * in tabtitles.
     */
    public class SavedFilesPagerAdapter extends FragmentPagerAdapter {
        Context context;
        /**
         * This value must stay equal to the length of tabtitles and to the number of cases in
         * getItem, or a title lookup or page will fail.
         */
        final int PAGE_COUNT = 4;
        private String tabtitles[] = new String[] {"Trimmed Song", "Mixed Song", "Merged Song","Recorded Mp3"};

        public SavedFilesPagerAdapter(FragmentManager fm ) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0 :
                    // Only this tab receives the activity, which implements Menuclick. That is how
                    // a menu choice in the trimmed list reaches clickOnmenu.
                    fragment = new TrimmedMp3Fragment(GeneratedFileActivity.this);
                    break;
                case 1:
                    fragment = new MixedMp3Fragment();
                    break;
                case 2:
                    fragment = new MergedMp3Fragment();
                    break;
                case 3:
                    fragment = new RecordedFragment();
                    break;

            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position is used directly as an array index, so it must be below PAGE_COUNT.
            return tabtitles[position];
        }


    }

    /**
     * Finds the MediaStore row whose DATA column equals the file path. It then turns the row's _ID
     * into a content URI and starts the contact picker for the result.
     */
    @Override
    public void clickOnmenu(String  OutPath) {

        // The chosen file's own MediaStore row, to be set as the picked contact's ringtone.
        Cursor song = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + " = ?", new String[]{OutPath}, null);
        // Only the first matching row is used. The query asks for the _ID column alone, so
        // getLong(0) reads that id.
        song.moveToFirst();
        // For example, an _ID of 42 gives EXTERNAL_CONTENT_URI with "/42" appended, and that URI
        // is later stored as the ringtone.
        ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getLong(0));
        song.close();

        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);

    }

    /**
     * Acts only on a RESULT_OK result for PICK_CONTACT. Other request codes and cancelled picks
     * fall through without any change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //check whether the result is ok
        if (resultCode == RESULT_OK) {
            //Check for the request code, we might be usign multiple startActivityForReslut
            switch (requestCode) {

                case PICK_CONTACT:
                    //Get the Uri of the selected contact
                    Uri contactUri = data.getData();
                    String[] projection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };

                    // Query the picked contact for its id and display name
                    Cursor cursor = getContentResolver()
                            .query(contactUri, projection, null,
                                    null, null);
                    // The picker returns a single contact URI, so the first row holds its _ID and
                    // DISPLAY_NAME.
                    cursor.moveToFirst();

                    // Retrieve the contact id from the _ID column
                    int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                    String id = cursor.getString(idColumn);

                    int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    String name = cursor.getString(nameColumn);
                    cursor.close();

                    // Rebuilds the contact's URI from its id under Contacts.CONTENT_URI, which is
                    // the target of the update.
                    Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
                    ContentValues values = new ContentValues();
                    // CUSTOM_RINGTONE stores a URI string, here the one prepared in clickOnmenu.
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
                    ContentResolver resolver = getContentResolver();
                    resolver.update(contact, values, null, null);

                    // The success message is the string resource followed by the contact's display
                    // name.
                    String s = getResources().getText(R.string.success_contact_ringtone) + " " + name;
                    Toast.makeText(this, s, Toast.LENGTH_SHORT).show();

                    break;


            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
