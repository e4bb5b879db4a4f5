/*
 * A RecyclerView view holder for a list's header row, which holds newest/older ordering buttons, a
 * keyword search panel, a date-range and weekday search panel, and a no-data message. onBindView
 * keeps the bound item and shows its row count and ordering in the views. Clicks go through
 * onClick and toggle changes go through onCheckedChanged. Both check the user's input and then
 * call CastActivity methods on the view's context, so that context must be a CastActivity. The
 * item's ordering field is read and rewritten here, and the flag isDateStartDialog tells the
 * shared date picker listener which field a picked date belongs in.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.object.CastReplyListTopData;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CastListSearchViewHolder extends BaseViewHolder<CastReplyListTopData> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private View itemView;
    private TextView orderNewTextview, orderBeforeTextview;
    private ToggleButton castTabSearchButton, castTabCalendarButton;
    private LinearLayout layoutSearch;
    private EditText editSearch;
    private ImageButton btnSearchClear;
    private Button btnSearch;
    private LinearLayout layoutCalendar;
    private EditText editCalendarStart, editCalendarEnd;
    private ImageView imgCalendarStartDel, imgCalendarStart, imgCalendarEndDel, imgCalendarEnd;
    private CheckBox checkboxMon, checkboxTue, checkboxWed, checkboxThu, checkboxFri, checkboxSat, checkboxSun;
    private Button btnCalendarInit, btnCalendarSearch;
    private TextView textNoData;

    private CastReplyListTopData item;

    /**
     * Inflates the row without attaching it to the parent. It then sets full width and content
     * height, so the header spans the list whatever the layout's root specifies.
     */
    public static CastListSearchViewHolder newInstance(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_cast_list_search, viewGroup, false);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new CastListSearchViewHolder(view);
    }

    /**
     * Looks up every child view once and registers this holder as the single click and
     * checked-change listener, so onClick and onCheckedChanged tell sources apart by view
     * identity.
     */
    public CastListSearchViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        orderNewTextview =	itemView.findViewById(R.id.order_new_textview);		// 최신 버튼
        orderBeforeTextview =	itemView.findViewById(R.id.order_before_textview);	// 이전버튼

        castTabSearchButton = itemView.findViewById(R.id.cast_tab_search_button);	// 검색 버튼
        castTabCalendarButton =	itemView.findViewById(R.id.cast_tab_calendar_button);		// 달력 버튼

        layoutSearch =				itemView.findViewById(R.id.layout_search);			// 검색 텝
        editSearch =				itemView.findViewById(R.id.edit_search);			// 검색 에디트
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. The listener still returns
                // true for every action, so the editor's default handling of other actions is
                // consumed as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getSearchList();
                }
                return true;
            }
        });
        btnSearchClear =	itemView.findViewById(R.id.btn_search_clear);		// 검색필드 삭제 버튼
        btnSearch = 		itemView.findViewById(R.id.btn_search);				// 검색

        layoutCalendar =			itemView.findViewById(R.id.layout_calendar);			// 달력 텝
        editCalendarStart =			itemView.findViewById(R.id.edit_calendar_start);		// 달력-시작일 에디트
        imgCalendarStartDel =		itemView.findViewById(R.id.img_calendar_start_del);		// 달력-시작일 삭제버튼
        imgCalendarStart =			itemView.findViewById(R.id.img_calendar_start);			// 달력-시작일 이미지

        editCalendarEnd =			itemView.findViewById(R.id.edit_calendar_end);			// 달력-종료일 에디트
        imgCalendarEndDel =			itemView.findViewById(R.id.img_calendar_end_del);		// 달력-종료일 삭제버튼
        imgCalendarEnd =			itemView.findViewById(R.id.img_calendar_end);			// 달력-종료일 이미지

        checkboxMon =				itemView.findViewById(R.id.checkbox_mon);		// 월요일
        // The tags follow java.util.Calendar's DAY_OF_WEEK numbering, where Sunday is 1 and Monday
        // to Saturday are 2 to 7. getCalendarSearchList sends these tag strings, not the labels.
        checkboxMon.setTag("2");
        checkboxTue =				itemView.findViewById(R.id.checkbox_tue);		// 화요일
        checkboxTue.setTag("3");
        checkboxWed =				itemView.findViewById(R.id.checkbox_wed);		// 수요일
        checkboxWed.setTag("4");
        checkboxThu =				itemView.findViewById(R.id.checkbox_thu);		// 목요일
        checkboxThu.setTag("5");
        checkboxFri =				itemView.findViewById(R.id.checkbox_fri);		// 금요일
        checkboxFri.setTag("6");
        checkboxSat =				itemView.findViewById(R.id.checkbox_sat);		// 토요일
        checkboxSat.setTag("7");
        checkboxSun =				itemView.findViewById(R.id.checkbox_sun);		// 일요일
        checkboxSun.setTag("1");


        btnCalendarInit =			itemView.findViewById(R.id.btn_calendar_init);			// 달력-초기화버튼
        btnCalendarSearch =			itemView.findViewById(R.id.btn_calendar_search);		// 달력-검색버튼

        textNoData =				itemView.findViewById(R.id.text_no_data);			// 글이 없다는 메시지

        // The two tab toggles use the checked-change listener because their panels open and close
        // with their state. Every other view uses the click listener.
        orderNewTextview.setOnClickListener(this);
        orderBeforeTextview.setOnClickListener(this);
        editSearch.setOnClickListener(this);
        btnSearchClear.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        castTabSearchButton.setOnCheckedChangeListener(this);
        castTabCalendarButton.setOnCheckedChangeListener(this);
        editCalendarStart.setOnClickListener(this);
        imgCalendarStart.setOnClickListener(this);
        imgCalendarStartDel.setOnClickListener(this);
        editCalendarEnd.setOnClickListener(this);
        imgCalendarEndDel.setOnClickListener(this);
        imgCalendarEnd.setOnClickListener(this);
        btnCalendarInit.setOnClickListener(this);
        btnCalendarSearch.setOnClickListener(this);
    }

    /**
     * A positive list count hides the no-data message and zero or less shows it. A null item also
     * hides the message and leaves the ordering views as they were.
     */
    @Override
    public void onBindView(CastReplyListTopData item) {
        this.item = item;
        try{
            if (item != null){
                if(item.getListCnt() > 0){
                    textNoData.setVisibility(View.GONE);
                }else{
                    textNoData.setVisibility(View.VISIBLE);
                }

                // An empty ordering defaults to newest. setOrderByTextView writes the chosen value
                // back into the item, so any value other than "DESC" is stored as "ASC".
                if(!TextUtils.isEmpty(item.getOrdering())){
                    if(item.getOrdering().equals("DESC")){
                        setOrderByTextView(true);
                    }else{
                        setOrderByTextView(false);
                    }
                }else{					// 기본정렬 최신순.
                    setOrderByTextView(true);
                }
            }else{
                textNoData.setVisibility(View.GONE);
            }
        }catch (Exception e){
            LogUtil.e(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Clicking the ordering that is already selected does nothing. Otherwise the selection
            // flips first, and the item's updated ordering ("DESC" or "ASC") is what gets passed
            // to the activity.
            if (v.equals(orderNewTextview)) {    // 최신순 버튼
                if (!orderNewTextview.isSelected()) {						// 선택되지 않았을때.
                    setOrderByTextView(true);
                    ((CastActivity)itemView.getContext()).getOrderList(item.getOrdering());
                }
            }else if (v.equals(orderBeforeTextview)) {    // 이전순 버튼
                if (!orderBeforeTextview.isSelected()) {						// 선택되지 않았을때.
                    setOrderByTextView(false);
                    ((CastActivity)itemView.getContext()).getOrderList(item.getOrdering());
                }
            }else if (v.equals(btnSearch)) {       // 검색버튼
                getSearchList();
            }else if (v.equals(editCalendarStart) || v.equals(imgCalendarStart)) {    // 달력 시작일
                // This flag must be set before the dialog is shown, because both date fields share
                // one listener and it reads the flag when a date is picked.
                isDateStartDialog = true;
                GregorianCalendar calendar = new GregorianCalendar();
                int nYear = calendar.get(Calendar.YEAR);
                int nMonth = calendar.get(Calendar.MONTH);
                int nDay = calendar.get(Calendar.DAY_OF_MONTH);
                // The picker opens on today's date each time, not on the date already in the
                // field.
                new DatePickerDialog(itemView.getContext(), onDateSetListener, nYear, nMonth, nDay).show();
            } else if (v.equals(editCalendarEnd) || v.equals(imgCalendarEnd)) {        // 달력 종료일
                isDateStartDialog = false;
                GregorianCalendar calendar = new GregorianCalendar();
                int nYear = calendar.get(Calendar.YEAR);
                int nMonth = calendar.get(Calendar.MONTH);
                int nDay = calendar.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(itemView.getContext(), onDateSetListener, nYear, nMonth, nDay).show();
            } else if (v.equals(btnCalendarInit)) {        //달력 초기화
                initCalendarSearch();
            } else if (v.equals(btnCalendarSearch)) {        // 달력 검색하기
                getCalendarSearchList();
            }else if (v.equals(imgCalendarStartDel)) {    // 달력 시작일 삭제
                editCalendarStart.setText("");
            }else if (v.equals(imgCalendarEndDel)) {    // 달력 종료일 삭제
                editCalendarEnd.setText("");
            }else if (v.equals(editSearch) || v.equals(btnSearchClear)) {       // 검색 초기화
                // Tapping the search field itself, not only the clear button, empties it and
                // resets the activity's search.
                initSearch();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 시작일과 종료일 중 어느 날짜를 선택 중인지 나타내는 변수
     */
    private boolean isDateStartDialog = true;
    /**
     * 달력에서 날짜 선택시 처리하는 부분
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (isDateStartDialog) {
                // DatePicker months are zero-based, so the +1 is needed. A four-digit year, month
                // index 2 and day 5 give the year followed by "0305", an eight-digit yyyyMMdd
                // string. Those digits compare as integers in calendar order, which
                // getCalendarSearchList relies on.
                editCalendarStart.setText(String.format("%02d%02d%02d", year, (month+1), day));
            } else {
                editCalendarEnd.setText(String.format("%02d%02d%02d", year, (month+1), day));
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The two panels exclude each other. Checking one tab unchecks the other, and that fires
        // this callback again for the other tab, which hides its panel.
        if (buttonView.equals(castTabSearchButton)) {
            if (isChecked) {
                ((CastActivity)itemView.getContext()).scrollToprecyclerView();
                castTabCalendarButton.setChecked(false);
                layoutSearch.setVisibility(View.VISIBLE);
            } else {
                layoutSearch.setVisibility(View.GONE);
                // The keyboard is hidden when the search panel closes, because the search field
                // may still have focus while it is no longer visible.
                InputMethodManager imm = (InputMethodManager) itemView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            }
        } else if (buttonView.equals(castTabCalendarButton)) {
            if (isChecked) {
                ((CastActivity)itemView.getContext()).scrollToprecyclerView();
                castTabSearchButton.setChecked(false);
                layoutCalendar.setVisibility(View.VISIBLE);
            } else {
                layoutCalendar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 최신순, 이전순 정렬 선택
     * @param isNew
     */
    private void setOrderByTextView(boolean isNew) {
        // Writes the ordering into the bound item as well as the button states, so item must be
        // bound before this is called. onClick then reads the value back from the item.
        LogUtil.d("setOrderByTextView isNew = " + isNew);
        if (isNew) {
            item.setOrdering("DESC");
            orderNewTextview.setSelected(true);
            orderBeforeTextview.setSelected(false);
        } else {
            item.setOrdering("ASC");
            orderNewTextview.setSelected(false);
            orderBeforeTextview.setSelected(true);
        }
    }


    /**
     * 검색 초기화
     */
    private void initSearch() {
        // Clears only the text and the activity's keyword search. Calendar fields are untouched
        // here.
        editSearch.setText("");
        ((CastActivity)itemView.getContext()).initSearch();
    }
    /**
     * 검색함.
     */
    private void getSearchList() {
        // Trimmed input of exactly one character is rejected: " a " becomes "a", so the field is
        // cleared, the search is reset and a toast is shown. Empty input is not rejected and is
        // passed on as an empty string.
        if (editSearch.getText().toString().trim().length() == 1) {
            initSearch();
            Toast.makeText(itemView.getContext(), "한 글자로는 검색이 불가합니다.\n두 글자 이상 입력해주세요.", Toast.LENGTH_SHORT).show();
        } else {
            ((CastActivity)itemView.getContext()).getSearchList(editSearch.getText().toString().trim());
        }
    }

    /**
     * 달력 검색 초기화
     */
    private void initCalendarSearch() {
        // Clears both dates and all weekdays, then also resets the keyword search, and finally
        // requests a calendar search with all three arguments empty.
        editCalendarStart.setText("");
        editCalendarEnd.setText("");

        checkboxMon.setChecked(false);
        checkboxTue.setChecked(false);
        checkboxWed.setChecked(false);
        checkboxThu.setChecked(false);
        checkboxFri.setChecked(false);
        checkboxSat.setChecked(false);
        checkboxSun.setChecked(false);

        initSearch();
        ((CastActivity)itemView.getContext()).getCalendarSearchList("","","");
    }
    /**
     * Builds a comma-separated list of checked weekday tags in Monday-to-Sunday order. A comma is
     * added only once the list is non-empty, so checking Monday and Sunday gives "2,1" and
     * checking none gives "".
     */
    private void getCalendarSearchList() {
        String templist = "";

        if (checkboxMon.isChecked()) {
            templist += (String) checkboxMon.getTag();
        }

        if (checkboxTue.isChecked()) {
            if (!TextUtils.isEmpty(templist)) {
                templist += ",";
            }
            templist += (String) checkboxTue.getTag();
        }

        if (checkboxWed.isChecked()) {
            if (!TextUtils.isEmpty(templist)) {
                templist += ",";
            }
            templist += (String) checkboxWed.getTag();
        }

        if (checkboxThu.isChecked()) {
            if (!TextUtils.isEmpty(templist)) {
                templist += ",";
            }
            templist += (String) checkboxThu.getTag();
        }

        if (checkboxFri.isChecked()) {
            if (!TextUtils.isEmpty(templist)) {
                templist += ",";
            }
            templist += (String) checkboxFri.getTag();
        }

        if (checkboxSat.isChecked()) {
            if (!TextUtils.isEmpty(templist)) {
                templist += ",";
            }
            templist += (String) checkboxSat.getTag();
        }

        if (checkboxSun.isChecked()) {
            if (!TextUtils.isEmpty(templist)) {
                templist += ",";
            }
            templist += (String) checkboxSun.getTag();
        }


        // The dates are read as trimmed text, and empty text means no bound.
        String start = "";
        if(!TextUtils.isEmpty(editCalendarStart.getText().toString().trim())){
            start = editCalendarStart.getText().toString().trim();
        }

        String end = "";
        if(!TextUtils.isEmpty(editCalendarEnd.getText().toString().trim())){
            end = editCalendarEnd.getText().toString().trim();
            // An end date without a start date stops the search and shows a toast, with nothing
            // sent to the activity.
            if (TextUtils.isEmpty(start)) {
                Toast.makeText(itemView.getContext(), "시작일이 선택되지 않았습니다.\n시작일을 선택해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
        }else if(!TextUtils.isEmpty(start)){
            // With a start but no end, the end defaults to DateUtil.getDate(), and that value is
            // written into the end field so the user can see the range that was used.
            end = DateUtil.getDate();
            editCalendarEnd.setText(end);
        }

        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            // The dates are compared as integers, which works for the eight-digit yyyyMMdd strings
            // the picker writes. A start later than the end shows a toast and returns without
            // searching, and an equal start and end is allowed.
            if (Integer.valueOf(start) > Integer.valueOf(end)) {
                Toast.makeText(itemView.getContext(), "시작일이 잘못 선택되었습니다.\n종료일보다 앞선 날짜로 선택해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        ((CastActivity)itemView.getContext()).getCalendarSearchList(templist, start, end);
    }
}
