/*
 * Shows a full-screen contact picker built in code: a title bar with an optional New button, a
 * list of phone entries from the contacts provider sorted by display name, and a search box at the
 * bottom that filters the list. Each change to the search text runs the adapter's filter, which
 * queries the provider again through the FilterQueryProvider. Tapping a row looks up that
 * contact's phone number and structured name and returns them as result extras. New returns the
 * current search text instead. The caller passes the starting search text and whether to show New
 * through the KEY_ extras of the start intent.
 */
package com.garvavex.appever;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.garvavex.wchat.R;

public class AndroidContactsSelector extends Activity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener{

	ListView m_lvContacts;
	SimpleCursorAdapter m_slvAdapter;
	EditText m_etSearch;
	final String LOG_TAG = "ContactPicker";

	/**
	 * Small fixed view ids. The RelativeLayout rules below place the list area by the ids of the
	 * top and bottom bars, and onClick tells buttons apart by them.
	 */
	final int idTopLayout = 2;
    final int idCancel = 3;
	final int idBotLayout = 4;
	final int idNew = 5;
	
	/**
	 * Extra keys shared with the caller. The first four carry the picked contact back.
	 * KEY_SHOW_NEW and KEY_SEARCH_TEXT come in with the start intent. KEY_SEARCH_KEY carries the
	 * search text back from New.
	 */
	public static final String KEY_CONTACT_NAME = "contact_name";
	public static final String KEY_PHONE_NUMBER = "phone_number";
	public static final String KEY_FIRSTNAME = "firstname";
	public static final String KEY_LASTNAME = "lastname";
	public static final String KEY_SHOW_NEW = "show_new_button";
	public static final String KEY_SEARCH_TEXT = "search_text";
	public static final String KEY_SEARCH_KEY = "contact_searchkey";

	String searchText;
	boolean showNew = false;
	
	/**
	 * Cursor from the unfiltered query. The adapter replaces it with each filter result, so rows
	 * are read through the list, not through this field.
	 */
	Cursor m_curContacts;
	   
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    Log.d(LOG_TAG, "onCreate called.");
	    
	    // This must run before setContentView, which is called at the end of onCreate.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    Intent intent = getIntent();
	    // This is null when the caller sends no search text.
	    searchText = intent.getStringExtra(KEY_SEARCH_TEXT);
	    showNew = intent.getBooleanExtra(KEY_SHOW_NEW, false);
	    
	    RelativeLayout global_panel = new RelativeLayout(this);
		global_panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		global_panel.setBackgroundColor(Color.rgb(0x44, 0x44, 0x44));
		global_panel.setGravity(Gravity.FILL);

		RelativeLayout ibMenu = new RelativeLayout(this);
		ibMenu.setId(idTopLayout);
		ibMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.line));
		final int ibMenuPadding = 6;
		ibMenu.setPadding(ibMenuPadding, ibMenuPadding, ibMenuPadding, ibMenuPadding);
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		global_panel.addView(ibMenu, topParams);
		
		//Contact
		TextView cTV = new TextView(this);
		cTV.setText("Select Contact");
		cTV.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		cTV.setMinHeight(20);
		cTV.setGravity(Gravity.CENTER);
		final int nTextH = 20;
		cTV.setTextSize(nTextH);
		RelativeLayout.LayoutParams lpcTV = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpcTV.addRule(RelativeLayout.CENTER_IN_PARENT);
		ibMenu.addView(cTV, lpcTV);
	    
		//New
		if(showNew)
		{
			Button m_bNew = new Button(this);
			m_bNew.setId(idNew);
			m_bNew.setOnClickListener(this);
			m_bNew.setText("New");
			final int nTextH_b = 12;
			m_bNew.setTextSize(nTextH_b);
			RelativeLayout.LayoutParams lpbNew = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lpbNew.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpbNew.addRule(RelativeLayout.CENTER_VERTICAL);
			ibMenu.addView(m_bNew, lpbNew);
		}
	    

		RelativeLayout ibMenuBot = new RelativeLayout(this);
		ibMenuBot.setId(idBotLayout);
		ibMenuBot.setBackgroundDrawable(getResources().getDrawable(R.drawable.line));
		ibMenuBot.setPadding(ibMenuPadding, ibMenuPadding, ibMenuPadding, ibMenuPadding);
		RelativeLayout.LayoutParams botParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		botParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		global_panel.addView(ibMenuBot, botParams);

		//Search text
		m_etSearch = new EditText(this);
		m_etSearch.setHint("Search");
	    m_etSearch.addTextChangedListener(this);
	    RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    layoutparams.leftMargin = 0; 
	    layoutparams.topMargin = 0; 
	    ibMenuBot.addView(m_etSearch, layoutparams);
	
		LinearLayout midLayout = new LinearLayout(this);
		midLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		midLayout.setOrientation(LinearLayout.VERTICAL);
		

		RelativeLayout.LayoutParams midParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The list area sits between the two bars, so both bars need their ids set before these
		// rules are added.
		midParams.addRule(RelativeLayout.ABOVE, ibMenuBot.getId());
		midParams.addRule(RelativeLayout.BELOW, ibMenu.getId());
		global_panel.addView(midLayout, midParams);
		
		m_lvContacts = new ListView(this);
		m_lvContacts.setOnItemClickListener(this);
		midLayout.addView(m_lvContacts);
		
	    // The adapter is built before the search text is set, so the text watcher finds a non-null
	    // adapter when that text arrives.
	    ReadContacts("");
	    
	    
	    
	    setContentView(global_panel);
	    // Setting the text fires onTextChanged, which filters the list by the caller's search text
	    // as soon as the screen opens.
	    m_etSearch.setText(searchText);
	}
	
	
	/**
	 * Queries the phone rows, one per number, so a contact with two numbers is listed twice. Each
	 * row carries the row id, display name and contact id. Only the display name is bound, to
	 * text1 of the picker row layout.
	 */
	void ReadContacts(String sort)
	{
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		final String[] projection =
		{ ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME ,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

				String selection = null;
				String[] selectionArgs = null;
				String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		// Get a cursor. It is not managed by the activity, since the adapter closes each cursor it
		// replaces and a restart would requery the closed ones.
		m_curContacts = getContentResolver().query(
				uri,
				projection,
				selection,
				selectionArgs,
				sortOrder);


		
		// For the cursor adapter, specify which columns go into which views
		String[] fromColumns = { ContactsContract.Data.DISPLAY_NAME};
		int[] toViews = { android.R.id.text1 };

		// Create the adapter over the contacts cursor
		m_slvAdapter = new SimpleCursorAdapter(this, R.layout.picker, m_curContacts, fromColumns, toViews);

		// Each filter request runs the phone query again, with the constraint as a substring
		// match. For input "an" the argument is "%an%", which matches a name such as "Dana".
		// Unlike the first query, this one also drops rows whose DATA1 is null.
		m_slvAdapter.setFilterQueryProvider(new FilterQueryProvider()
		{

			@Override
			public Cursor runQuery(CharSequence constraint) {
				Log.d(LOG_TAG, "runQuery constraint:"+constraint);
				Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				final String[] projection =
				{ ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME ,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
				
						String selection = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? " +
								"AND " + ContactsContract.Data.DATA1 + " IS NOT NULL";
						String[] selectionArgs = { "%" + constraint + "%" };
						String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
				// Get a cursor
				return getContentResolver().query(
						uri,
						projection,
						selection,
						selectionArgs, sortOrder);
			}
		});

		// Set the adapter to be used by the ListView
		m_lvContacts.setAdapter(m_slvAdapter);

	}
	
	/**
	 * Releases the cursor the adapter still holds and detaches the text watcher from the search
	 * box.
	 */
	public void onDestroy()
	{
        super.onDestroy();
        
        // The adapter has closed the cursors it replaced; this closes the one it shows.
        if(m_slvAdapter!=null)
        	m_slvAdapter.changeCursor(null);
        
        m_etSearch.removeTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == idCancel)
		{
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
	    	finish();
		}
		else if(v.getId() == idNew )
		{
			// New hands back whatever is in the search box under KEY_SEARCH_KEY, with
			// RESULT_FIRST_USER instead of RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra(KEY_SEARCH_KEY, m_etSearch.getText().toString());
			setResult(Activity.RESULT_FIRST_USER, intent);
	    	finish();
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(m_slvAdapter != null)
		{
			// Filtering runs in the background. When it finishes, the adapter swaps in the new
			// cursor and closes the old one. Setting the adapter again makes the list bind its
			// rows afresh.
			m_slvAdapter.getFilter().filter(s);
			
		 	m_lvContacts.setAdapter(m_slvAdapter);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The adapter's item is its current cursor moved to the tapped row, so the columns come
		// from the current filter result.
		Cursor cursor =	(Cursor) m_lvContacts.getItemAtPosition(position);
		String szDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME ));
		String szNumber = "";
		String firstname = "";
		String lastname = "";
		
		String nId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

		 ContentResolver cr = getContentResolver();
		  Cursor pCur = cr.query( 
		          ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
		          null, 
		          ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", 
		          new String[]{nId}, null);
		  // A contact can have several phone rows. This loop keeps only the last one, and with no
		  // rows the number stays empty.
		  while (pCur.moveToNext()) 
		  {
		      szNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		  }

	        pCur.close();

	        // Get names.
	        {        	

	        	// Reads the structured-name rows of the same contact. Given and family names may
	        	// be null, and, as with the number, the last row wins.
	        	final String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	        	String selectionArgs[] = {nId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };

	        	pCur = cr.query( ContactsContract.Data.CONTENT_URI, 
	        			null, where, selectionArgs, null);

	        	while (pCur.moveToNext()) 
	        	{
	        		firstname = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME ));
	        		lastname = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));

	        	}

	        	pCur.close();
	        }

		// Null fields become empty strings, so every result extra is present as a String.
		if(szDisplayName == null) szDisplayName = "";
		if(szNumber == null) szNumber = "";
		if(lastname == null) lastname = "";
		if(firstname == null) firstname = "";
		
		Intent intent = new Intent();
		intent.putExtra(KEY_PHONE_NUMBER, szNumber);
		intent.putExtra(KEY_CONTACT_NAME, szDisplayName);
		intent.putExtra(KEY_FIRSTNAME, firstname);
		intent.putExtra(KEY_LASTNAME, lastname);
		setResult(Activity.RESULT_OK, intent);
    	finish();
	    
	    
	}

}
