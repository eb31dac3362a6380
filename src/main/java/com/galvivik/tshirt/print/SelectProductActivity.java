/*
 * Shows a grid of shirt buttons grouped as men, women, top and kids, plus a tutorial panel and an
 * in-app web viewer for store information pages. onCreate wires the buttons, reads the isStarting
 * extra and picks which of three panels (lyInitTuto1, lyInitTutoWebView, scrollView) is visible;
 * each panel handler below leaves exactly one of them visible. A shirt click maps the button id to
 * a color name, an internal code and an item code. It then either launches CreatorActivity with
 * them or returns them to the caller as the result, finishing in both cases.
 */
package com.galvivik.tshirt.print;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * Select the T-shirt model/color; the selected button opens the custom-t-shirt designer
 * or returns the selection to the caller.
 */
public class SelectProductActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Intent extra keys under which onClick passes the color name, the internal "tshirt_NN" code
	 * and the item code; the same three keys are used whether the values go to CreatorActivity or
	 * back to the caller.
	 */
	static public final String TSHIRT_COLOR_CODE = "TSHIRT_COLOR_CODE"; 
	static public final String TSHIRT_INTERNAL_CODE = "TSHIRT_INTERNAL_CODE";
	static public final String TSHIRT_ITEM_CODE = "TSHIRT_ITEM_CODE";
	/**
	 * Color display names; these strings, not resource ids, are the values sent under
	 * TSHIRT_COLOR_CODE, and several buttons share one, for example WHITE is used by all four
	 * groups and by the default branch.
	 */
	static public final String ATHLETIC_GREY = "Athletic Grey";
	static public final String BABY_BLUE = "Baby Blue";
	static public final String BLACK = "Black";
	static public final String BRIGHT_BLUE = "Bright Blue";
	static public final String CORAL = "Coral";
	static public final String DARK_GREY = "Dark Grey";
	static public final String DENIM_BLUE = "Denim Blue";
	static public final String MUSTARD = "Mustard";
	static public final String RAPANUI_GREEN = "Rapanui Green";
	static public final String RED = "Red";
	static public final String TIE_DYE = "Tie Dye";
	static public final String WHITE = "White";
	
	
	/**
	 * Set in onCreate from the isStarting extra, which is false when absent; true makes a
	 * selection open the designer, false hands the selection back through setResult.
	 */
	private boolean	isStarting;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_product);

		// All shirt buttons share this activity as listener, and onClick tells them apart by view
		// id, so a button wired here without a matching case there falls into the default branch
		// with an empty item code.
		findViewById(R.id.men_athletic_gray).setOnClickListener(this);
		findViewById(R.id.men_black).setOnClickListener(this);
		findViewById(R.id.men_bright_blue).setOnClickListener(this);
		findViewById(R.id.men_dark_gray).setOnClickListener(this);
		findViewById(R.id.men_denim_blue).setOnClickListener(this);
		findViewById(R.id.men_mustard).setOnClickListener(this);
		findViewById(R.id.men_rapuni_green).setOnClickListener(this);
		findViewById(R.id.men_red).setOnClickListener(this);
		findViewById(R.id.men_white).setOnClickListener(this);
		
		findViewById(R.id.women_athletic_grey).setOnClickListener(this);
		findViewById(R.id.women_baby_blue).setOnClickListener(this);
		findViewById(R.id.women_black).setOnClickListener(this);
		findViewById(R.id.women_denim_blue).setOnClickListener(this);
		findViewById(R.id.women_white).setOnClickListener(this);
		
		findViewById(R.id.top_black).setOnClickListener(this);
		findViewById(R.id.top_white).setOnClickListener(this);

		findViewById(R.id.kids_denim_blue).setOnClickListener(this);
		findViewById(R.id.kids_white).setOnClickListener(this);
		
		
		// Closing the tutorial hides both tutorial panels and reveals the product list.
		findViewById(R.id.btnTutoClose).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			    findViewById(R.id.lyInitTuto1).setVisibility(View.GONE);
                findViewById(R.id.lyInitTutoWebView).setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
			}
		});
 
		// Each info button loads one store page into the embedded WebView through openWebView.
		findViewById(R.id.btn_delivery_info).setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v)
            {
                openWebView("https://store.example/delivery/");
            }
        });
		findViewById(R.id.btn_returns_exchanges).setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v)
            {
                openWebView("https://store.example/returns-and-exchanges/");
            }
        });
		findViewById(R.id.btn_sizing_ifo).setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v)
            {
                openWebView("https://store.example/sizing/");
            }
        });
		findViewById(R.id.btn_privacy_policy).setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v)
            {
                openWebView("https://store.example/privacy-policy/");
            }
        });
		findViewById(R.id.btn_ecolabelling_disclaimer).setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v)
            {
                openWebView("https://store.example/ecolabelling-disclaimer/");
            } 
        });
		findViewById(R.id.btn_cookies).setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v)
            {
                openWebView("https://store.example/use-of-cookies-and-disclaimer/");
            }
        });

		// Loading about:blank drops the current page before hiding the viewer; closing returns to
		// the tutorial panel rather than the product list, since lyInitTuto1 is made visible and
		// scrollView hidden.
		findViewById(R.id.btnCloseWebView).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				WebView webView = findViewById(R.id.webView);
				webView.loadUrl("about:blank");
				findViewById(R.id.lyInitTuto1).setVisibility(View.VISIBLE);
				findViewById(R.id.lyInitTutoWebView).setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.GONE);
			}
		});


		isStarting = getIntent().getBooleanExtra("isStarting", false);

		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // PREF_SHOW_TUTO defaults to true when unset, so a first run opens on the tutorial panel;
        // only a stored false starts directly on the product list.
        if(prefs.getBoolean("PREF_SHOW_TUTO", true))
        {
            findViewById(R.id.lyInitTuto1).setVisibility(View.VISIBLE);
            findViewById(R.id.lyInitTutoWebView).setVisibility(View.GONE);
            findViewById(R.id.scrollView).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.lyInitTuto1).setVisibility(View.GONE);
            findViewById(R.id.lyInitTutoWebView).setVisibility(View.GONE);
            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        }
		
	}


    /**
     * Swaps to the web panel and shows the progress bar until onPageFinished hides it. JavaScript
     * is enabled on the shared WebView, and a fresh WebViewClient is installed on every call,
     * replacing the previous one. Load errors only raise a short toast with the error description,
     * leaving the web panel open.
     */
    private void openWebView(String url)
    {
        findViewById(R.id.lyInitTuto1).setVisibility(View.GONE);
        findViewById(R.id.lyInitTutoWebView).setVisibility(View.VISIBLE);
        findViewById(R.id.scrollView).setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Toast.makeText(SelectProductActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });

        webView.loadUrl(url);
    }


	@Override
	public void onClick(View v) 
	{
		// The wait overlay goes up before the choice is processed; both branches below end in
		// finish(), so it stays up until the activity closes.
		setWaitScreen(true);

		String strColorText = "";
		// The internal code is "tshirt_" plus a two-digit suffix per button; for example men_black
		// appends "02", giving "tshirt_02" with color "Black" and item code "RNA1".
		StringBuffer cod = new StringBuffer("tshirt_");
		String itemCode = "";
		switch(v.getId())
		{
		// The item code follows the group: RNA1 for men, RNB1 for women, RNB3 for tops and RNC1
		// for kids; the suffixes are fixed per button and are not consecutive.
		case R.id.men_white:        cod.append("01"); strColorText = WHITE;         itemCode="RNA1"; break;
		case R.id.men_black:        cod.append("02"); strColorText = BLACK;         itemCode="RNA1"; break;
		case R.id.men_bright_blue:  cod.append("03"); strColorText = BRIGHT_BLUE;   itemCode="RNA1"; break;
		case R.id.men_dark_gray:    cod.append("04"); strColorText = DARK_GREY;     itemCode="RNA1"; break;
		case R.id.men_denim_blue:   cod.append("05"); strColorText = DENIM_BLUE;    itemCode="RNA1"; break;
		case R.id.men_athletic_gray:cod.append("06"); strColorText = ATHLETIC_GREY; itemCode="RNA1"; break;
		case R.id.men_red:          cod.append("07"); strColorText = RED;           itemCode="RNA1"; break;
		case R.id.men_rapuni_green: cod.append("08"); strColorText = RAPANUI_GREEN; itemCode="RNA1"; break;
		case R.id.men_mustard:      cod.append("10"); strColorText = MUSTARD;       itemCode="RNA1"; break;
		
		case R.id.women_white:        cod.append("13"); strColorText = WHITE;         itemCode="RNB1"; break;
		case R.id.women_black:        cod.append("14"); strColorText = BLACK;         itemCode="RNB1"; break;
		case R.id.women_athletic_grey:cod.append("15"); strColorText = ATHLETIC_GREY; itemCode="RNB1"; break;
		case R.id.women_denim_blue:   cod.append("16"); strColorText = DENIM_BLUE;    itemCode="RNB1"; break;
		case R.id.women_baby_blue:    cod.append("19"); strColorText = BABY_BLUE;     itemCode="RNB1"; break;
		
		case R.id.top_white:        cod.append("21"); strColorText = WHITE;         itemCode="RNB3"; break;
		case R.id.top_black:        cod.append("22"); strColorText = BLACK;         itemCode="RNB3"; break;

		case R.id.kids_white:       cod.append("27"); strColorText = WHITE;         itemCode="RNC1"; break;
		case R.id.kids_denim_blue:  cod.append("24"); strColorText = DENIM_BLUE;    itemCode="RNC1"; break;

		// An unlisted id still yields WHITE but leaves the code as plain "tshirt_" and the item
		// code empty.
		default:                                      strColorText = WHITE;         itemCode="";     break;
		}
		

		// Start mode replaces this screen with the designer, so back from the designer does not
		// return here; select mode returns RESULT_OK with the three extras to the activity that
		// started this one for a result.
		if (isStarting) // Starting
		{
			Intent it = new Intent(this,CreatorActivity.class);
			it.putExtra(TSHIRT_COLOR_CODE, strColorText);
			it.putExtra(TSHIRT_INTERNAL_CODE, cod.toString());
			it.putExtra(TSHIRT_ITEM_CODE, itemCode);
			startActivity(it);
			finish();
		}
		else // Selecting
		{
			Intent it = new Intent();
			it.putExtra(TSHIRT_COLOR_CODE, strColorText);
			it.putExtra(TSHIRT_INTERNAL_CODE, cod.toString());
			it.putExtra(TSHIRT_ITEM_CODE, itemCode);
			setResult(RESULT_OK, it);
			finish();
		}
	}

    /**
     * In the shown code it is called with true from onClick and with false from onBackPressed.
     */
    void setWaitScreen(boolean isWait)
    {
        findViewById(R.id.lyWait).setVisibility(isWait ? View.VISIBLE : View.GONE);

    }


	@Override
	public void onBackPressed() 
	{
	    // While the wait overlay is showing, a back press only hides it instead of leaving the
	    // screen.
	    if (findViewById(R.id.lyWait).getVisibility() == View.VISIBLE)
            setWaitScreen(false);
        else
		    super.onBackPressed();
	}

}
