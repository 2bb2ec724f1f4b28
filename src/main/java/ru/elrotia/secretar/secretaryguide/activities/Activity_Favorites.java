/*
 * Shows the user's favourite groups and contacts, read from SQLite, as one vertical RecyclerView
 * list, with a line of counts above it, an empty-list message when there are none, and an ad
 * banner below. onCreate builds the whole view tree in code and fills it once. onResume shows the
 * banner and then refills, so changes made on the detail screens appear on return. Each row
 * carries a ReferObject tag set by the inner UI controller; onItemClick reads that tag to open the
 * matching group or contact screen. The adapter is created on the first non-empty fill and is only
 * refilled after that.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import java.util.List;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.ads.AdsBannerTypes;
import ru.elrotia.secretar.secretaryguide.ads.AdsYandexWork;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.IRecyclerViewUIController;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.MainContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class Activity_Favorites extends AppCompatActivity
        implements View.OnClickListener, RecyclerAdapter.ItemClickListener {

    /**
     * Built with this activity as its context; the inner row controller also uses it for every
     * view it creates.
     */
    private UIElementWorker _ui = new UIElementWorker(this);
    /**
     * The theme is read once when the activity is created, so its colours stay fixed for this
     * instance.
     */
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    SQLiteWork _sqLiteWork;

    /**
     * Reused by both click handlers to hold the tag of the view that was just clicked.
     */
    ReferObject _rObj;
    Intent _intent;

    private RecycleViewUIController _recycleViewUIController;
    private RecyclerView _recycler;
    private RecyclerAdapter _adapter;
    private RecycleViewScrollController _recyclerScrollController;
    private TextView _textViewEmpty;
    private LinearLayout _linLayCountsBlock;
    LinearLayout _linLayContentWrapper;
    LinearLayout _linLayAdsWrapper;
    List<Contact> _listContacts;
    List<Group> _listGroups;
    private AdsYandexWork _adsYandexWork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.tw.applyTheme(this);
        setContentView(getActivityContent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        showAdsBanner();
        reFillContent();
    }

    @Override
    public void onClick(View v) {
        // Each clickable view built by _ui is tagged with a ReferObject whose typeBtn is the first
        // string passed when it was created, such as "btnback".
        _rObj = (ReferObject)v.getTag();
        // Only the back button is handled here; any other typeBtn value is ignored.
        switch (_rObj.typeBtn) {
            case "btnback": {
                finish();
                break;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Row tags come from setDataToElement, whose type is either "group" or "contact". The
        // uniqId is passed on so the detail screen can find its record.
        _rObj = (ReferObject)view.getTag();
        switch (_rObj.type) {
            case "group": {
                _intent = new Intent(this, Activity_LookGroup.class);
                _intent.putExtra("uniqId", _rObj.uniqId);
                startActivity(_intent);
                break;
            }
            case "contact": {
                _intent = new Intent(this, Activity_LookContact.class);
                _intent.putExtra("uniqId", _rObj.uniqId);
                startActivity(_intent);
                break;
            }
        }
    }

    private RelativeLayout getActivityContent() {
        // The same 40 dp size, in pixels, sets up the main and menu wrappers and gives the square
        // size of the back button and the logo.
        int size = Graphics.pxFromDp(this, 40);
        RelativeLayout view = _ui.createMainRelativeLayoutWrapper();
        LinearLayout mainLayer = _ui.createMainLinearLayoutWrapper(size);
        view.addView(mainLayer);
        LinearLayout menuLayer = _ui.createMenuLinearLayoutWrapper(size);
        view.addView(menuLayer);
        ImageView btn_back = _ui.createClickImageView(
                "btnback", "", "", "", "", "",
                null,
                R.drawable.ic_action_hardware_keyboard_backspace,
                Anims.makeBackgroundTranspToGray(), true,
                ImageView.ScaleType.FIT_CENTER, -1.0f,
                this, size, size, 0, 0, 0, 0,
                0, 0, 0, 0
        );
        menuLayer.addView(btn_back);
        ImageView imgView = _ui.createImageView(
                R.drawable.ic_logo, true,
                ImageView.ScaleType.FIT_CENTER, -1.0f,
                size, size, 0, 0, 0, 0,
                0, 0, 0, 0
        );
        menuLayer.addView(imgView);

        TextView title = _ui.createTextView(
                getResources().getString(R.string.title_activity_favourites), _tm.colorScreenTitle,
                18.0f, Typeface.BOLD, 4, -1.0f,
                -1, -2,
                0, 1, 0, 0,
                0, 0, Graphics.pxFromDp(this, 5), 0,
                Graphics.pxFromDp(this, 5), 0
        );
        menuLayer.addView(title);
        // The content column takes the remaining weight of the main layer. The counts block and
        // then either the list or the empty message are added to it in that order.
        _linLayContentWrapper = _ui.createLinearLayout(
                0, 1, Gravity.NO_GRAVITY,
                -1, -1,
                0.0f, 0.0f,
                0, 0, 0, 0,
                0, 0, 0, 0
        );
        mainLayer.addView(_linLayContentWrapper);
            _linLayCountsBlock = _ui.createLinearLayout(
                    0, 0, Gravity.CENTER,
                    -1, -2,
                    0.0f, 0.0f,
                    0, Graphics.pxFromDp(this, 2), 0, Graphics.pxFromDp(this, 1),
                    0, 0, 0, 0
            );
            // The counts block must be attached before reFillContent runs, because
            // refreshCountsBlock uses it without a null check.
            _linLayContentWrapper.addView(_linLayCountsBlock);
            reFillContent();
        // Created after the content wrapper and added after it, so the banner area sits below the
        // list.
        _linLayAdsWrapper = _ui.createLinearLayout(
                0, 0, Gravity.NO_GRAVITY,
                -1, -2,
                0.0f, 0.0f,
                0, 0, 0, 0,
                0, 0, 0, 0
        );
        mainLayer.addView(_linLayAdsWrapper);
        return view;
    }

    private void reFillContent() {
        // The database helper and the shared Constants.cl and Constants.gl lists are created
        // lazily and only when still null. Later fills therefore keep the same shared lists and do
        // not reload them.
        if (_sqLiteWork == null) { _sqLiteWork = new SQLiteWork(this); }
        if (Constants.cl == null) {Constants.cl = _sqLiteWork.getContactList(null, null, null, null); }
        if (Constants.gl == null) {Constants.gl = _sqLiteWork.getGroupList(null, null, null, null); }
        // Only records whose favourite column equals "1" are selected. Contacts are sorted
        // ascending by sharedValue and groups ascending by name.
        _listContacts = _sqLiteWork.getContactList_Glob(
                new String[]{"favourite"}, new String[]{"1"},
                new String[]{"sharedValue"}, "asc"
        );
        _listGroups = _sqLiteWork.getGroupList_Glob(
                new String[]{"favourite"}, new String[]{"1"},
                new String[]{"name"}, "asc"
        );
        List<MainContact> list = new ArrayList<>();
        // Empty case: counts are cleared, and an existing adapter is given an empty list, so the
        // RecyclerView stays attached but shows nothing.
        if (_listContacts.size() == 0 && _listGroups.size() == 0) {
            clearCountsBlock();
            if (_adapter != null) {
                _recycleViewUIController.refresh();
                _adapter.replaceAllItems(Arrays.asList(list.toArray()));
            }
            // Any earlier message is removed before a new one is created, so repeated resumes
            // never stack more than one empty message.
            removeTextViewEmpty();
            _textViewEmpty = _ui.createTextView(
                    getResources().getText(R.string.empty_favourites_list).toString(),
                    _tm.colorTextListEmpty, 16.0f, Typeface.NORMAL, 4, -1.0f,
                    -1, -2,
                    Gravity.CENTER, Integer.MAX_VALUE,
                    Graphics.pxFromDp(this, 15), 0, Graphics.pxFromDp(this, 15), 0,
                    0, getResources().getDisplayMetrics().heightPixels / 3, 0, 0
            );
            _linLayContentWrapper.addView(_textViewEmpty);
        } else {
            // Groups are placed first and contacts after them. Both keep their sort order from the
            // query.
            list.addAll(_listGroups);
            list.addAll(_listContacts);
            refreshCountsBlock();
            removeTextViewEmpty();
            // The first non-empty fill inflates the RecyclerView and appends it to the content
            // wrapper. This happens after the empty message has been removed, so the list follows
            // the counts block.
            if (_adapter == null) {
                int[] displayWidthHeightPx = Graphics.getDisplayWidthHeightPx(this);
                if (_recycler != null)
                    _recycler.clearOnScrollListeners();
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                _recycler = (RecyclerView)layoutInflater.inflate(R.layout.vertical_recycler_view, null);
                LinearLayoutManager horizontalLayoutManager
                        = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                _recycler.setLayoutManager(horizontalLayoutManager);
                _recycleViewUIController = new RecycleViewUIController(this);
                // Arrays.asList over toArray hands the adapter a List<Object> copy of the combined
                // items.
                _adapter = new RecyclerAdapter(_recycleViewUIController, Arrays.asList(list.toArray()), this);
                _adapter.setItemClickListener(this);
                _recycler.setAdapter(_adapter);
                _recyclerScrollController = new RecycleViewScrollController();
                // Index 1 of the returned pair is taken as the display height in pixels.
                _recyclerScrollController.setScreenHeight(displayWidthHeightPx[1]);
                _recycler.addOnScrollListener(_recyclerScrollController);
                _linLayContentWrapper.addView(_recycler);
            } else {
                // refresh re-reads the name-order preference before rebinding, so a change made on
                // another screen shows on the next fill.
                _recycleViewUIController.refresh();
                _adapter.replaceAllItems(Arrays.asList(list.toArray()));
            }
        }
    }

    private void refreshCountsBlock() {
        _linLayCountsBlock.removeAllViews();
        // Builds a line of the form "<group label> - 2    <person label> - 5", using the current
        // list sizes.
        String counts = getResources().getString(R.string.groupTypeText) + " - " + _listGroups.size() + "    " +
                getResources().getString(R.string.personTypeText) + " - " + _listContacts.size();
        TextView countsTV = _ui.createTextView(
                counts, _tm.colorDataLook, 12.0f, Typeface.NORMAL, 4, -1.0f,
                -2, -2,
                0, Integer.MAX_VALUE,
                0, 0, 0, 0,
                0, 0, 0, 0
        );
        _linLayCountsBlock.addView(countsTV);
    }

    private void removeTextViewEmpty() {
        if (_textViewEmpty != null)
            _linLayContentWrapper.removeView(_textViewEmpty);
    }

    private void clearCountsBlock() {
        if (_linLayCountsBlock != null)
            _linLayCountsBlock.removeAllViews();
    }

    private void showAdsBanner() {
        // A new ad helper is made on every resume. The banner is only requested when the last fill
        // found at least one favourite.
        _adsYandexWork = new AdsYandexWork(this);
        // onResume calls this before reFillContent, so the check uses the lists from the previous
        // fill. On the first resume those lists come from the fill that ran inside onCreate.
        if (_listContacts != null && _listGroups != null) {
            if (_listContacts.size() > 0 || _listGroups.size() > 0) {
                _adsYandexWork.loadAdsBanner(AdsBannerTypes.FAVOURITES, _linLayAdsWrapper,
                        _linLayContentWrapper, Graphics.pxFromDp(this, 40));
            }
        }
    }

    /**
     * Holds a scroll offset and a screen height that are set from outside. onScrolled does no more
     * than call the base class.
     */
    private class RecycleViewScrollController extends RecyclerView.OnScrollListener {
        private int _scrollY = 0;
        private int _screenHeight = 0;

        public RecycleViewScrollController() {
            super();
        }

        public void setScrollY(int value) {
            _scrollY = value;
        }

        public void setScreenHeight(int value) {
            _screenHeight = value;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

    }

    /**
     * Builds and binds rows for RecyclerAdapter: createElement makes an empty row skeleton, and
     * setDataToElement fills it for one MainContact.
     */
    private class RecycleViewUIController implements IRecyclerViewUIController {
        private final Activity_Favorites _context;
        /**
         * When true, contacts are shown with getFIO; otherwise getIOF is used. The value comes
         * from the "fio_onoff" preference, which defaults to "on".
         */
        private boolean _isFio;

        public RecycleViewUIController(Activity_Favorites context) {
            super();
            _context = context;
            PreferenceWork preferenceWork = new PreferenceWork();
            _isFio = (preferenceWork.getStringParamValue("fio_onoff", "on").equals("on")) ? true : false;
        }

        @Override
        public View createElement() {
            // This is the row root, with full width and wrap height. Its id lets setDataToElement
            // find it again when the row is reused.
            LinearLayout mainWrapper = _ui.createClickAllLinLay(null, new ColorDrawable(Color.TRANSPARENT), 0, 16,
                    -1.0f, -1.0f,
                    -1, -2,
                    Graphics.pxFromDp(_context, 2), Graphics.pxFromDp(_context, 2),
                    Graphics.pxFromDp(_context, 2), 0, Graphics.pxFromDp(_context, 5), 0,
                    0, 0, null, null
            );
            mainWrapper.setId(R.id.objWrapper);
            // A fixed 50 x 50 dp box for the photo, with 5 dp padding on each side.
            LinearLayout photoWrapper = _ui.createClickAllLinLay(null, null, 0,
                    0, -1.0f, -1.0f,
                    Graphics.pxFromDp(_context, 50), Graphics.pxFromDp(_context, 50),
                    Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5),
                    Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5),
                    0, 0, 0, 0, null, null
            );
            photoWrapper.setId(R.id.objPhoto);
            mainWrapper.addView(photoWrapper);
                // The text column takes the remaining weight beside the photo. Its id lets it be
                // found and refilled at bind time.
                LinearLayout dataWrapper = _ui.createLinearLayout(
                        0, 1, Gravity.NO_GRAVITY,
                        -1, -2,
                        0.0f, 0.0f,
                        0, 0, Graphics.pxFromDp(_context, 5), 0,
                        0, 0, 0, 0
                );
                dataWrapper.setId(R.id.objData);
                mainWrapper.addView(dataWrapper);
            return mainWrapper;
        }

        @Override
        public void setDataToElement(View view, Object data) {
            MainContact mc = (MainContact)data;
            // Any item that is not a Contact is cast to Group. Exactly one of contact and group is
            // therefore non-null.
            Contact contact = (mc instanceof Contact) ? (Contact)mc : null;
            Group group = !(mc instanceof Contact) ? (Group)mc : null;
            LinearLayout mainLay = view.findViewById(R.id.objWrapper);
            if (mc instanceof Contact) {
                // The "contact" tag stores the contact's parent group uniqIds; onItemClick
                // switches on the "contact" type value.
                mainLay.setTag(new ReferObject(
                        Long.toString(mc.id), mc.uniqId, "", contact.parentGrpUniqIds,
                        "contact", "",
                        "", null, ""
                ));
                mainLay.setBackground(Anims.makeBackgroundToContactBlocks());
            } else {
                // The "group" tag stores the group's single parent uniqId in place of the
                // contact's list.
                mainLay.setTag(new ReferObject(
                        Long.toString(mc.id), mc.uniqId, group.parentGrpUniqId, null,
                        "group", "",
                        "", null, ""
                ));
                mainLay.setBackground(Anims.makeBackgroundToGroupBlocks());
            }
            LinearLayout photoLay = mainLay.findViewById(R.id.objPhoto);
            addPhoto(photoLay, mc.photoFileLittle);
            LinearLayout dataLay = mainLay.findViewById(R.id.objData);
            // Rows are reused by the RecyclerView, so old children are cleared before the
            // quick-info icons and text lines are added again.
            dataLay.removeAllViews();
            dataLay.addView(createQuickInfoBlock(mc));
            if (mc instanceof Contact) {
                dataLay.addView(_ui.createTextView(
                        (_isFio) ? contact.getFIO() : contact.getIOF(), _tm.colorDataLook,
                        17.0f, Typeface.NORMAL, 2, -1.0f,
                        -1, -2,
                        Gravity.START, 1, 0, 0,
                        0, 0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -2),
                        Graphics.pxFromDp(_context, 5), 0
                ));
                String info = contact.getInfo();
                // The second line is added when info is non-empty or when any quick-info icon is
                // present, even if info is empty.
                if (!info.equals("") || mc.favorite == 1 || mc.events.size() > 0 || mc.phones.size() > 0 || mc.emails.size() > 0) {
                    dataLay.addView(_ui.createTextView(
                            info, _tm.colorTextMoreInfo,
                            14.0f, Typeface.NORMAL, 2, -1.0f,
                            -1, -2,
                            0, 1, 0, 0,
                            0, 0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -5),
                            Graphics.pxFromDp(_context, 5), 0
                    ));
                }
            } else {
                dataLay.addView(_ui.createTextView(
                        group.name, _tm.colorGroupBlockText,
                        17.0f, Typeface.NORMAL, 2, -1.0f,
                        -1, -2,
                        Gravity.START, 1, 0, 0,
                        0, 0, Graphics.pxFromDp(_context, 5), 0,
                        Graphics.pxFromDp(_context, 5), 0
                ));
                // Same rule as for contacts, but the group's city is used as the second line.
                if (!group.city.equals("") || mc.favorite == 1 || mc.events.size() > 0 || mc.phones.size() > 0 || mc.emails.size() > 0) {
                    dataLay.addView(_ui.createTextView(
                            group.city, _tm.colorGroupBlockText,
                            14.0f, Typeface.NORMAL, 2, -1.0f,
                            -1, -2,
                            Gravity.START, 1, 0, 0,
                            0, 0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -5),
                            Graphics.pxFromDp(_context, 5), 0
                    ));
                }
            }
        }

        /**
         * Called from reFillContent before items are replaced, so that rebinding uses the current
         * name-order preference.
         */
        public void refresh() {
            PreferenceWork preferenceWork = new PreferenceWork();
            _isFio = (preferenceWork.getStringParamValue("fio_onoff", "on").equals("on")) ? true : false;
        }

        /**
         * An empty file name gives a rounded placeholder background and no image. A named file
         * that fails to load gets an image view with a photo background instead of a bitmap. A
         * loaded bitmap is clipped to the rounded outline.
         */
        private void addPhoto(LinearLayout photoWrapper, String fileName) {
            // Cleared first because the wrapper may still hold the image from a previously bound
            // item.
            photoWrapper.removeAllViews();
            if (!fileName.equals("")) {
                Bitmap bmp = Graphics.getBitmapFromPhotoFile(_context, fileName);
                photoWrapper.addView(_ui.createImageView(
                        bmp, ((bmp == null) ? Anims.makePhotoBackground() : null),
                        true, ImageView.ScaleType.CENTER_CROP,
                        -1.0f,
                        Graphics.pxFromDp(_context, 50), Graphics.pxFromDp(_context, 50),
                        0, 0, 0, 0,
                        0, 0, 0, 0
                ));
                if (bmp != null) {
                    photoWrapper.setBackground(
                            Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER),
                                    false)
                    );
                    // Clipping to the outline makes the CENTER_CROP image follow the rounded
                    // corners of the background.
                    photoWrapper.setClipToOutline(true);
                }
            } else {
                photoWrapper.setBackground(
                        Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER),
                                true)
                );
                photoWrapper.setClipToOutline(true);
            }
        }

        private LinearLayout createQuickInfoBlock(MainContact mc) {
            // Gravity.END right-aligns the icons above the name.
            LinearLayout layout = _ui.createLinearLayout(
                    0, 0, Gravity.END,
                    -1, -2,
                    0.0f, 0.0f,
                    0, 0, 0, 0,
                    0, 0, 0, 0
            );
            addQuickInfoIcons(layout, mc);
            return layout;
        }

        private void addQuickInfoIcons(LinearLayout quickInfoBlock, MainContact mc) {
            quickInfoBlock.removeAllViews();
            // Icons appear in a fixed order (favourite, events, phones, emails), and each is added
            // only when its condition holds.
            if (mc.favorite == 1)
                quickInfoBlock.addView(createQuickInfoImageView(R.drawable.ic_favorite_l, 12,12));
            if (mc.events.size() > 0)
                quickInfoBlock.addView(createQuickInfoImageView(R.drawable.ic_bithday_l, 12,12));
            if (mc.phones.size() > 0)
                quickInfoBlock.addView(createQuickInfoImageView(R.drawable.ic_phone_l, 12,12));
            if (mc.emails.size() > 0)
                quickInfoBlock.addView(createQuickInfoImageView(R.drawable.ic_email_l, 12,12));
        }

        /**
         * Sizes are given in dp and converted to pixels. A 2 dp value is passed among the spacing
         * arguments, which keeps neighbouring icons apart.
         */
        private ImageView createQuickInfoImageView(int resId, int w_dp, int h_dp) {
            return _ui.createImageView(
                    resId, true, ImageView.ScaleType.CENTER_CROP, -1.0f,
                    Graphics.pxFromDp(_context, w_dp), Graphics.pxFromDp(_context, h_dp), 0, Graphics.pxFromDp(_context, 1),
                    Graphics.pxFromDp(_context, 2), 0, 0, 0,
                    0, 0
            );
        }
    }

}
