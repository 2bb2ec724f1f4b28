/*
 * Builds a screen that lists contacts and groups whose stored events pass
 * DateTimeWork.checkBirthday with a 30-day argument, and opens a contact or group screen when a
 * row is tapped. onCreate builds the view tree through getActivityContent, which calls
 * reFillContent, and onResume calls showAdsBanner and then reFillContent again. reFillContent
 * loads the shared caches Constants.cl and Constants.gl from SQLite only when they are null. It
 * then filters and date-sorts each cache into _listContacts and _listGroups, and hands groups
 * followed by contacts to a RecyclerAdapter. The inner RecycleViewUIController creates each row
 * and binds a contact or group into it, and also stores the ReferObject tag that onItemClick
 * reads.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.ads.AdsBannerTypes;
import ru.elrotia.secretar.secretaryguide.ads.AdsYandexWork;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.IRecyclerViewUIController;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.MainContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Serves as the click listener for the toolbar buttons and as the item click listener for the
 * adapter's rows; both handlers read a ReferObject from the view tag.
 */
public class Activity_Events extends AppCompatActivity implements View.OnClickListener, RecyclerAdapter.ItemClickListener {
    private UIElementWorker _ui;
    private LinearLayout _linLayContentWrapper;
    private LinearLayout _linLayCountsBlock;
    private LinearLayout _linLayAdsWrapper;
    private ThemeWorker.Theme _tm;
    private RecyclerAdapter _adapter;
    private TextView _textViewEmpty;
    private RecyclerView _recycler;
    private RecycleViewScrollController _recyclerScrollController;
    private AdsYandexWork _adsYandexWork;
    /**
     * Holds the tag of the last clicked view; onClick and onItemClick each overwrite it.
     */
    private ReferObject _rObj;
    /**
     * Holds the filtered results, with one cloned entry per qualifying event, so a contact with
     * two qualifying events appears twice; the counts block and the ads check read these lists.
     */
    private List<Contact> _listContacts;
    private List<Group> _listGroups;
    private RecycleViewUIController _recycleViewUIController;

    /**
     * Runs before onCreate; starting the lists empty means showAdsBanner and refreshCountsBlock
     * never see null even before the first fill.
     */
    public Activity_Events() {
        _ui = new UIElementWorker(this);
        _tm = Constants.tw.tm();
        _listContacts = new ArrayList<Contact>();
        _listGroups = new ArrayList<Group>();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.tw.applyTheme(this);

        RelativeLayout actContent = getActivityContent();
        setContentView(actContent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before reFillContent, so the ads check uses the lists from the previous fill; on
        // the first resume, that is the fill done during onCreate.
        showAdsBanner();

        // Rebuilds the list on every resume; when the fill in onCreate found entries, this call
        // takes the replaceAllItems path because the adapter already exists.
        reFillContent();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Casts without checking, so every view wired to this listener must carry a ReferObject
        // tag.
        _rObj = (ReferObject) view.getTag();

        // Only "btnback" is handled, and it closes the screen; any other typeBtn does nothing.
        switch (_rObj.typeBtn) {
            case "btnback":
                finish();
                break;


            default:
                break;
        }
    }

    //on item list clicked
    @Override
    public void onItemClick(View view, int position) {
        // Relies on the ReferObject that setDataToElement places on the row root, whose type is
        // either "contact" or "group".
        _rObj = (ReferObject) view.getTag();

        if (_rObj.type.equals("contact")) {
            //look contact
            Intent intent = new Intent(this, Activity_LookContact.class);

            // The target screen receives only the uniqId under the key "uniqId"; it must look up
            // the object itself.
            intent.putExtra("uniqId", _rObj.uniqId);

            startActivity(intent);
        } else if (_rObj.type.equals("group")) {
            //look group
            Intent intent = new Intent(this, Activity_LookGroup.class);

            intent.putExtra("uniqId", _rObj.uniqId);

            startActivity(intent);
        }
    }

    private RelativeLayout getActivityContent() {
        LinearLayout linLayMain, linLayMainTop;
        RelativeLayout relLayMain;
        ImageView imgView;
        // Gives the 40 dp size, in pixels, to the toolbar icons and to the main and menu wrappers.
        int pxButton = Graphics.pxFromDp(this, 40);


        relLayMain = _ui.createMainRelativeLayoutWrapper();

        linLayMain = _ui.createMainLinearLayoutWrapper(pxButton);
        relLayMain.addView(linLayMain);

        linLayMainTop = _ui.createMenuLinearLayoutWrapper(pxButton);
        relLayMain.addView(linLayMainTop);

        //MainLinLay top BEGIN
        //back
        imgView = _ui.createClickImageView("btnback", "", "", "", "", "", null, R.drawable.ic_action_hardware_keyboard_backspace,
                Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER, -1, this, pxButton, pxButton,
                0, 0, 0, 0, 0, 0, 0, 0);
        // Adds the toolbar children in order, so the result reads back button, logo, then title.
        linLayMainTop.addView(imgView);

        //icons logo
        imgView = _ui.createImageView(R.drawable.ic_logo, true, ImageView.ScaleType.FIT_CENTER, -1,
                pxButton, pxButton, 0, 0, 0, 0, 0, 0, 0, 0);
        linLayMainTop.addView(imgView);

        //title
        linLayMainTop.addView(_ui.createTextView(getResources().getString(R.string.title_activity_events_up), _tm.colorScreenTitle, 18, Typeface.BOLD, 4, -1,
                -1, -2, 0, 1, 0, 0, 0, 0, Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5), 0));
        //MainLinLay top END

        //Content wrapper
        _linLayContentWrapper = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0, -1,
                -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // All list content goes into this wrapper, which holds the counts block, then the recycler
        // or the empty-list text.
        linLayMain.addView(_linLayContentWrapper);

        //counts block (for buttons and counters)
        _linLayCountsBlock = _ui.createLinearLayout(0, LinearLayout.HORIZONTAL, Gravity.CENTER, -1,
                -2, 0, 0, 0, Graphics.pxFromDp(this, 2), 0, Graphics.pxFromDp(this, 1), 0, 0, 0, 0);
        // Must be created before reFillContent runs, because refreshCountsBlock writes into this
        // layout without a null check.
        _linLayContentWrapper.addView(_linLayCountsBlock);

        //fill content
        reFillContent();

        //BottomWrapper
        _linLayAdsWrapper = _ui.createLinearLayout(0, LinearLayout.HORIZONTAL, 0, -1, -2,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        linLayMain.addView(_linLayAdsWrapper);


        return relLayMain;
    }

    /**
     * Creates one row layout for the adapter and binds a MainContact into it; _isFio chooses
     * between getFIO and getIOF for contact names.
     */
    private class RecycleViewUIController implements IRecyclerViewUIController {
        private final Activity_Events _context;
        private boolean _isFio;

        public RecycleViewUIController(Activity_Events context) {
            _context = context;
            PreferenceWork pw = new PreferenceWork();
            // Reads the "fio_onoff" preference, where a missing value counts as "on"; any value
            // other than "on" switches names to getIOF.
            String pr = pw.getStringParamValue("fio_onoff", "on");

            _isFio = pr.equals("on");
        }

        @Override
        public View createElement() {
            //outer
            LinearLayout linLayWrapper = _ui.createLinearLayout(0, LinearLayout.VERTICAL, Gravity.CENTER_VERTICAL, -1,
                    -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            // Each part of the row gets a fixed id so that setDataToElement can find it again when
            // the adapter reuses the row.
            linLayWrapper.setId(R.id.objWrapper);

            //inner
            LinearLayout linLay = _ui.createLinearLayout(0, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL, -1,
                    -2, 0, 0, Graphics.pxFromDp(_context, 2),
                    0, Graphics.pxFromDp(_context, 2),
                    Graphics.pxFromDp(_context, 2),
                    Graphics.pxFromDp(_context, 5),
                    0, 0, 0);
            linLay.setId(R.id.objSubWrapper);
            linLayWrapper.addView(linLay);

            // Provides the 50 dp square photo cell, which addPhoto fills at bind time.
            LinearLayout linLayLeft = _ui.createClickAllLinLay(null, null, 0, 0, -1, -1,
                    Graphics.pxFromDp(_context, 50),
                    Graphics.pxFromDp(_context, 50),
                    Graphics.pxFromDp(_context, 5),
                    Graphics.pxFromDp(_context, 5),
                    Graphics.pxFromDp(_context, 5),
                    Graphics.pxFromDp(_context, 5),
                    0, 0, 0, 0, null, null);
            linLayLeft.setId(R.id.objPhoto);
            linLay.addView(linLayLeft);

            linLayLeft = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0, -1, -2,
                    0, 4, 0, 0,
                    Graphics.pxFromDp(_context, 5),
                    0, 0, 0, 0, 0);
            linLayLeft.setId(R.id.objData);
            linLay.addView(linLayLeft);


            // Provides the right-hand column for the date and the age text.
            linLayLeft = _ui.createLinearLayout(0, LinearLayout.VERTICAL, Gravity.CENTER_VERTICAL, -1, -2,
                    0, 6, 0,
                    0, 0, 0, 0, 0,
                    Graphics.pxFromDp(_context, 10),
                    0);
            linLayLeft.setId(R.id.objData1);
            linLay.addView(linLayLeft);

            return linLayWrapper;
        }

        @Override
        public void setDataToElement(View createdElement, Object object) {
            LinearLayout linLay, dataLinLay;
            Contact contact;
            Group group;
            // Casts the item; every item passed in must be a MainContact.
            MainContact mainContact = (MainContact) object;


            contact = mainContact instanceof Contact ? (Contact) mainContact : null;
            // Treats anything that is not a Contact as a Group, so another MainContact subtype
            // would fail this cast.
            group = !(mainContact instanceof Contact) ? (Group) mainContact : null;

            linLay = (LinearLayout) createdElement.findViewById(R.id.objWrapper);
            if (contact != null) {
                // Contacts carry their parentGrpUniqIds and groups carry their single
                // parentGrpUniqId; the "contact" or "group" string decides which screen
                // onItemClick opens.
                linLay.setTag(new ReferObject(Long.toString(mainContact.id), mainContact.uniqId, "", contact.parentGrpUniqIds, "contact", "", "", null, ""));
            } else {
                linLay.setTag(new ReferObject(Long.toString(mainContact.id), mainContact.uniqId, group.parentGrpUniqId, null, "group", "", "", null, ""));
            }

            linLay = (LinearLayout) createdElement.findViewById(R.id.objSubWrapper);
            if (contact != null) {
                linLay.setBackground(Anims.makeBackgroundToContactBlocks());
            } else {
                linLay.setBackground(Anims.makeBackgroundToGroupBlocks());
            }

            // Searches from objSubWrapper, the parent of objPhoto.
            linLay = (LinearLayout) linLay.findViewById(R.id.objPhoto);
            addPhoto(linLay, mainContact.photoFileLittle);


            linLay = (LinearLayout) createdElement.findViewById(R.id.objData);
            // Clears the text views left over from a previous bind, since the adapter reuses rows.
            linLay.removeAllViews();
            if (contact != null) {
                linLay.addView(_ui.createTextView(_isFio ? contact.getFIO() : contact.getIOF(), _tm.colorDataLook, 17, Typeface.NORMAL, 2, -1,
                        -1, -2, Gravity.START, 1, 0, 0, 0, 0,
                        Graphics.pxFromDp(_context, 5),
                        0,
                        Graphics.pxFromDp(_context, 5),
                        0));
                // Displays an empty event type as "-".
                linLay.addView(_ui.createTextView((mainContact.ts.type.equals("") ? "-" : mainContact.ts.type), _tm.colorTextMoreInfo, 16, Typeface.NORMAL, 2, -1,
                        -1, -2, Gravity.START, 1, 0, 0, 0, 0,
                        Graphics.pxFromDp(_context, 5),
                        0,
                        Graphics.pxFromDp(_context, 5),
                        0));
            } else {
                linLay.addView(_ui.createTextView(group.name, _tm.colorGroupBlockText, 17, Typeface.NORMAL, 2, -1,
                        -1, -2, Gravity.START, 1, 0, 0, 0, 0,
                        Graphics.pxFromDp(_context, 5),
                        0,
                        Graphics.pxFromDp(_context, 5),
                        0));
                linLay.addView(_ui.createTextView((mainContact.ts.type.equals("") ? "-" : mainContact.ts.type), _tm.colorGroupBlockText, 16, Typeface.NORMAL, 2, -1,
                        -1, -2, Gravity.START, 1, 0, 0, 0, 0,
                        Graphics.pxFromDp(_context, 5),
                        0,
                        Graphics.pxFromDp(_context, 5),
                        0));
            }

            linLay = (LinearLayout) createdElement.findViewById(R.id.objData1);
            linLay.removeAllViews();
            dataLinLay = _ui.createLinearLayout(0, LinearLayout.HORIZONTAL, Gravity.END | Gravity.CENTER_VERTICAL, -1,
                    -2, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0);
            linLay.addView(dataLinLay);
            // Reads ts.typedata as epoch milliseconds; a non-numeric value throws
            // NumberFormatException here.
            String date = DateTimeWork.millisecToDate(Long.parseLong(mainContact.ts.typedata), "dd.MM.yyyy");
            // The dot is escaped because split takes a regex; for example, "05.03.1990" yields
            // ["05", "03", "1990"], shown as "05.03." and "1990" in two colours.
            String[] arr = date.split("\\.");
            dataLinLay.addView(_ui.createTextView(arr[0] + "." + arr[1] + ".", _tm.colorDataMark, 16, Typeface.NORMAL, 3, -1,
                    -2, -2, Gravity.START, 1, 0, 0, 0, 0,
                    0,
                    0,
                    0,
                    0));
            dataLinLay.addView(_ui.createTextView(arr[2], _tm.colorHint, 16, Typeface.NORMAL, 3, -1,
                    -2, -2, Gravity.START, 1, 0, 0, 0, 0,
                    0,
                    0,
                    0,
                    0));
            // Adds ".." in front of the age unless isBirthdayToday is true; for example, "34"
            // becomes "..34" when the date is still ahead.
            String age = Integer.toString(DateTimeWork.birthdayAge(Long.parseLong(mainContact.ts.typedata)));
            if (!DateTimeWork.isBirthdayToday(Long.parseLong(mainContact.ts.typedata))) {
                age = ".." + age;
            }
            linLay.addView(_ui.createTextView(age, _tm.colorTextMoreInfo, 16, Typeface.NORMAL, 3, -1,
                    -1, -2, 0, Integer.MAX_VALUE, 0, 0, 0, 0,
                    0,
                    0,
                    0,
                    0));
        }

        /**
         * Re-reads the name-order preference; reFillContent calls this before replaceAllItems so
         * rebound rows use the current setting.
         */
        public void refresh() {
            PreferenceWork pw = new PreferenceWork();
            String pr = pw.getStringParamValue("fio_onoff", "on");

            _isFio = pr.equals("on");
        }

        /**
         * Removes the previous photo first because rows are reused; an empty file name gets the
         * rounded background built with the flag set to true instead of an image.
         */
        private void addPhoto(LinearLayout linLay, String photoFileLittle) {
            linLay.removeAllViews();

            //photo
            if (!photoFileLittle.equals("")) {
                Bitmap bitmapPhoto = Graphics.getBitmapFromPhotoFile(_context, photoFileLittle);
                // When the file cannot be decoded into a bitmap, the image view gets the
                // placeholder background from makePhotoBackground.
                linLay.addView(_ui.createImageView(bitmapPhoto, bitmapPhoto == null ? Anims.makePhotoBackground() : null, true, ImageView.ScaleType.CENTER_CROP, -1,
                        Graphics.pxFromDp(_context, 50),
                        Graphics.pxFromDp(_context, 50),
                        0, 0, 0, 0, 0, 0, 0, 0));
                if (bitmapPhoto != null) {
                    // Rounds the cell and clips the bitmap to that outline, so the photo corners
                    // match the background.
                    linLay.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), false));
                    linLay.setClipToOutline(true);
                }
            } else {
                linLay.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), true));
                linLay.setClipToOutline(true);
            }
        }

        //quick info for more btn
        private LinearLayout createQuickInfoBlock(MainContact mainContact) {
            // Builds a right-aligned row of small status icons for a MainContact.
            LinearLayout linLayExt = _ui.createLinearLayout(0, LinearLayout.HORIZONTAL, Gravity.END, -1, -2,
                    0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0);
            addQuickInfoIcons(linLayExt, mainContact);

            return linLayExt;
        }

        //quick info icons for more btn
        private void addQuickInfoIcons(LinearLayout linLayExt, MainContact mainContact) {
            linLayExt.removeAllViews();

            // Icons are added in a fixed order: favorite when favorite is 1, then events, phones
            // and emails when each list is non-empty, each at 12 dp.
            if (mainContact.favorite == 1) {
                linLayExt.addView(createQuickInfoImageView(R.drawable.ic_favorite_l,
                        12,
                        12));
            }
            if (mainContact.events.size() > 0) {
                linLayExt.addView(createQuickInfoImageView(R.drawable.ic_bithday_l,
                        12,
                        12));
            }
            if (mainContact.phones.size() > 0) {
                linLayExt.addView(createQuickInfoImageView(R.drawable.ic_phone_l,
                        12,
                        12));
            }
            if (mainContact.emails.size() > 0) {
                linLayExt.addView(createQuickInfoImageView(R.drawable.ic_email_l,
                        12,
                        12));
            }
        }

        /**
         * Converts the dp size to pixels for both sides and adds small spacing around the icon.
         */
        private ImageView createQuickInfoImageView(int draveableIcon, int width, int height) {
            ImageView imgView = _ui.createImageView(draveableIcon, true, ImageView.ScaleType.CENTER_CROP, -1,
                    Graphics.pxFromDp(_context, width), Graphics.pxFromDp(_context, height),
                    0, Graphics.pxFromDp(_context, 1), Graphics.pxFromDp(_context, 2), 0, 0, 0, 0, 0);

            return imgView;
        }
    }

    /**
     * Stores a scroll offset and the display height given by reFillContent; onScrolled only passes
     * through to the base listener.
     */
    private class RecycleViewScrollController extends RecyclerView.OnScrollListener {
        private int _scrollY;
        private int _screenHeight;

        public RecycleViewScrollController() {
            _scrollY = 0;
            _screenHeight = 0;
        }

        public void setScrollY(int scrollY) {
            _scrollY = scrollY;
        }

        public void setScreenHeight(int screenHeight) {
            _screenHeight = screenHeight;
        }

        //Listening when list scrolled
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * Reloads the caches when they are null, refilters them, and then shows either the empty text
     * or the list. The adapter and recycler are created once; later calls swap their items
     * instead.
     */
    private void reFillContent() {
        RecyclerView.LayoutManager layoutManager;
        SQLiteWork work = new SQLiteWork(this);
        List<MainContact> listContacts;

        // Shared caches are reused across screens, so a non-null cache is never reread from the
        // database here.
        if (Constants.cl == null) {
            Constants.cl = work.getContactList(null, null, null, null);
        }
        if (Constants.gl == null) {
            Constants.gl = work.getGroupList(null, null, null, null);
        }
        _listContacts = filterContactsList(Constants.cl);
        _listGroups = filterGroupsList(Constants.gl);
        listContacts = new ArrayList<MainContact>();
        // Counts only filtered entries, so non-empty caches with no qualifying events still show
        // the empty text.
        if (_listContacts.size() == 0 && _listGroups.size() == 0) {
            clearCountsBlock();

            if (_adapter != null) {
                _recycleViewUIController.refresh();
                // Empties an existing adapter but leaves the recycler in the layout, with the
                // empty text added after it.
                _adapter.replaceAllItems(Arrays.asList(listContacts.toArray()));
            }

            // Removes any earlier empty text first, so repeated fills never stack two copies.
            removeTextViewEmpty();
            // One third of the display height is passed as a spacing value; for example, 640 px on
            // a 1920 px tall display.
            _textViewEmpty = _ui.createTextView(getResources().getText(R.string.empty_events_list).toString(), _tm.colorTextListEmpty, 16, Typeface.NORMAL, 4, -1,
                    -1, -2, Gravity.CENTER, Integer.MAX_VALUE, Graphics.pxFromDp(this, 15), 0, Graphics.pxFromDp(this, 15), 0,
                    0,
                    getResources().getDisplayMetrics().heightPixels / 3,
                    0,
                    0);
            _linLayContentWrapper.addView(_textViewEmpty);
        } else {
            // Groups are listed before contacts; each list keeps its own date order from the
            // filter methods.
            listContacts.addAll(_listGroups);
            listContacts.addAll(_listContacts);

            refreshCountsBlock();

            removeTextViewEmpty();

            // Runs only on the first non-empty fill, because later fills take the replaceAllItems
            // branch below.
            if (_adapter == null) {//for first refrsh
                int[] dimensions = Graphics.getDisplayWidthHeightPx(this);


                //create views
                if (_recycler != null) {
                    _recycler.clearOnScrollListeners();
                }
                // The layout is inflated without a parent and added to the content wrapper below
                // the counts block.
                _recycler = (RecyclerView) LayoutInflater.from(this).inflate(
                        R.layout.vertical_recycler_view, null);
                layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                _recycler.setLayoutManager(layoutManager);

                //create adapter
                _recycleViewUIController = new RecycleViewUIController(this);
                // Passes the adapter a fixed-size list built from an array copy, not the working
                // ArrayList.
                _adapter = new RecyclerAdapter(_recycleViewUIController, Arrays.asList(listContacts.toArray()), this);
                _adapter.setItemClickListener(this);
                _recycler.setAdapter(_adapter);

                //for scroll
                _recyclerScrollController = new RecycleViewScrollController();
                // Index 1 of the returned array is used as the display height.
                _recyclerScrollController.setScreenHeight(dimensions[1]);
                _recycler.addOnScrollListener(_recyclerScrollController);

                _linLayContentWrapper.addView(_recycler);
            } else {
                _recycleViewUIController.refresh();
                _adapter.replaceAllItems(Arrays.asList(listContacts.toArray()));
            }
        }
    }

    /**
     * Shows the pre_count text and the number of filtered entries; for example, 3 contact events
     * and 1 group event give "<pre_count> 4".
     */
    private void refreshCountsBlock() {
        TextView textView;
        String str;

        // Clears the old counter so that each fill shows exactly one.
        _linLayCountsBlock.removeAllViews();

        //count objects
        str = getResources().getString(R.string.pre_count) +
                " " +
                Integer.toString(_listContacts.size() + _listGroups.size());
        textView = _ui.createTextView(str, _tm.colorDataLook, 12, Typeface.NORMAL, 4, -1,
                -2, -2, 0, Integer.MAX_VALUE, 0, 0, 0, 0,
                0,
                0,
                0,
                0);
        _linLayCountsBlock.addView(textView);

    }

    private void removeTextViewEmpty() {
        // The field is not cleared after removal, so a later call only repeats a harmless
        // removeView.
        if (_textViewEmpty != null) {
            _linLayContentWrapper.removeView(_textViewEmpty);
        }
    }

    //clear all UI elements to filters (buttons and counts)
    private void clearCountsBlock() {
        // Checks for null because this can run from the empty branch, while the other helpers
        // assume the block exists.
        if (_linLayCountsBlock != null) _linLayCountsBlock.removeAllViews();
    }

    /**
     * Returns one clone per event that passes checkBirthday(30, ...), ordered by month, day and
     * time. January dates count as next year when the current month is December.
     */
    private List<Contact> filterContactsList(List<Contact> listContacts) {
        List<Contact> rez = new ArrayList<Contact>();
        List<Contact> tempContactList = new ArrayList<Contact>();
        boolean status;

        // An empty source gives an empty result without touching the calendar.
        if (listContacts.size() == 0) {
            return rez;
        }

        try {
            //make temp contact list
            for (int iContact = 0; iContact < listContacts.size(); iContact++) {
                for (TypeStruct ts : listContacts.get(iContact).events) {
                    // Parses each event's typedata as epoch milliseconds; a parse failure jumps to
                    // the catch below, leaving the result empty.
                    status = DateTimeWork.checkBirthday(30, Long.parseLong(ts.typedata));
                    if (status) {
                        // Clones the contact so that setting ts on it leaves the cached contact
                        // unchanged; the clone keeps the one event that qualified.
                        Contact c = listContacts.get(iContact).getClone();
                        c.ts = ts;
                        tempContactList.add(c);
                    }
                }
            }

            if (tempContactList.size() > 0) {
                Contact contactNext;
                Calendar calendarWork;
                Calendar calendarWorkInternal;
                Calendar calendarRez;
                Date date;
                Date dateInternal;

                //get current date
                calendarWork = Calendar.getInstance();

                // Performs an insertion sort: each pending clone goes before the first result
                // entry dated strictly later, otherwise at the end, so equal dates keep their
                // source order.
                do {
                    status = false;
                    contactNext = tempContactList.get(0);
                    for (int iRez = 0; iRez < rez.size(); iRez++) {
                        //get to contact by event date
                        calendarWorkInternal = Calendar.getInstance();
                        dateInternal = new Date();
                        dateInternal.setTime(Long.parseLong(contactNext.ts.typedata));
                        calendarWorkInternal.setTime(dateInternal);
                        // Calendar months start at 0, so this reads "now is December and the event
                        // is in January". For example, on 20 December, 3 January moves to next
                        // year and sorts after 28 December.
                        if (calendarWork.get(Calendar.MONTH) == 11 && calendarWorkInternal.get(Calendar.MONTH) == 0) {
                            calendarWorkInternal.set(Calendar.YEAR, calendarWork.get(Calendar.YEAR) + 1);
                        } else {
                            // Moves the stored date into the current year, so only month, day and
                            // time of day decide the order. A lenient Calendar turns 29 February
                            // into 1 March in a non-leap year.
                            calendarWorkInternal.set(Calendar.YEAR, calendarWork.get(Calendar.YEAR));
                        }

                        //get to rez[iRez] contact by event date
                        calendarRez = Calendar.getInstance();
                        date = new Date();
                        date.setTime(Long.parseLong(rez.get(iRez).ts.typedata));
                        calendarRez.setTime(date);
                        if (calendarWork.get(Calendar.MONTH) == 11 && calendarRez.get(Calendar.MONTH) == 0) {
                            calendarRez.set(Calendar.YEAR, calendarWork.get(Calendar.YEAR) + 1);
                        } else {
                            calendarRez.set(Calendar.YEAR, calendarWork.get(Calendar.YEAR));
                        }

                        // Uses a strict after() check, so an entry with the same normalized time
                        // as an existing one goes after it.
                        if (calendarRez.after(calendarWorkInternal)) {
                            rez.add(iRez, contactNext);
                            status = true;
                            break;
                        }
                    }
                    if (!status) {
                        rez.add(contactNext);
                    }
                    // Always takes the head of the pending list, so each clone is inserted exactly
                    // once and the loop ends when none remain.
                    tempContactList.remove(0);
                } while (tempContactList.size() > 0);
            }
        } catch (Exception e) {
            // Logs the error and returns whatever was sorted before the exception, which may be a
            // partial list.
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "filterContactsList", "1", e.getMessage(), e);
        }

        return rez;
    }

    /**
     * Does the same as filterContactsList for groups: one clone per qualifying event, with the
     * same December-to-January year shift and insertion order.
     */
    private List<Group> filterGroupsList(List<Group> listGroups) {
        List<Group> rez = new ArrayList<Group>();
        List<Group> tempGroupList = new ArrayList<Group>();
        boolean status;

        if (listGroups.size() == 0) {
            return rez;
        }

        try {
            //make temp group list
            for (int iGroup = 0; iGroup < listGroups.size(); iGroup++) {
                for (TypeStruct ts : listGroups.get(iGroup).events) {
                    status = DateTimeWork.checkBirthday(30, Long.parseLong(ts.typedata));
                    if (status) {
                        // Clones the group so that setting ts leaves the cached group unchanged.
                        Group c = listGroups.get(iGroup).getClone();
                        c.ts = ts;
                        tempGroupList.add(c);
                    }
                }
            }

            if (tempGroupList.size() > 0) {
                Group groupNext;
                Calendar calendarWork;
                Calendar calendarWorkInternal;
                Calendar calendarRez;
                Date date;
                Date dateInternal;

                //get current date
                calendarWork = Calendar.getInstance();

                // Uses the same insertion sort as for contacts, placing each group clone before
                // the first strictly later result entry.
                do {
                    status = false;
                    groupNext = tempGroupList.get(0);
                    for (int iRez = 0; iRez < rez.size(); iRez++) {
                        //get to group by event date
                        calendarWorkInternal = Calendar.getInstance();
                        dateInternal = new Date();
                        dateInternal.setTime(Long.parseLong(groupNext.ts.typedata));
                        calendarWorkInternal.setTime(dateInternal);
                        if (calendarWork.get(Calendar.MONTH) == 11 && calendarWorkInternal.get(Calendar.MONTH) == 0) {
                            calendarWorkInternal.set(Calendar.YEAR, calendarWork.get(Calendar.YEAR) + 1);
                        } else {
                            calendarWorkInternal.set(Calendar.YEAR, calendarWork.get(Calendar.YEAR));
                        }

                        //get to rez[iRez] group by event date
                        calendarRez = Calendar.getInstance();
                        date = new Date();
                        date.setTime(Long.parseLong(rez.get(iRez).ts.typedata));
                        calendarRez.setTime(date);
                        if (calendarWork.get(Calendar.MONTH) == 11 && calendarRez.get(Calendar.MONTH) == 0) {
                            calendarRez.set(Calendar.YEAR, calendarWork.get(Calendar.YEAR) + 1);
                        } else {
                            calendarRez.set(Calendar.YEAR, calendarWork.get(Calendar.YEAR));
                        }

                        if (calendarRez.after(calendarWorkInternal)) {
                            rez.add(iRez, groupNext);
                            status = true;
                            break;
                        }
                    }
                    if (!status) {
                        rez.add(groupNext);
                    }
                    tempGroupList.remove(0);
                } while (tempGroupList.size() > 0);
            }
        } catch (Exception e) {
            // Logs the error and returns the partial group result.
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "filterGroupsList", "1", e.getMessage(), e);
        }

        return rez;
    }

    private void showAdsBanner() {
        // A new AdsYandexWork is created on every resume, even when no banner is loaded.
        _adsYandexWork = new AdsYandexWork(this);
        // Loads the banner only when at least one filtered entry exists, passing the ads wrapper,
        // the content wrapper and a 40 dp size.
        if (_listContacts != null && _listGroups != null &&
                (_listContacts.size() > 0 || _listGroups.size() > 0)
        ) {
            _adsYandexWork.loadAdsBanner(AdsBannerTypes.EVENTS, _linLayAdsWrapper, _linLayContentWrapper, Graphics.pxFromDp(this, 40));
        }

    }
}
