/*
 * Builds a request payload string from a URL and a set of options, saves it with
 * App.setPayload, and closes the screen. generatePayload splits ';'-separated URLs when random
 * or repeat is ticked. It calls buildPayload once per URL and joins the results with [random] or
 * [repeat]. Listener classes in this package keep random/repeat and front/back query mutually
 * exclusive, update the URL hint, and copy the spinner choice into selectedMethod.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import kpn.soft.dev.kpntunnel.App;

import phiexpe.ivan.vpn.R;

public class PayloadGenerator   extends android.support.v7.app.AppCompatActivity {

    /* ui */
    private CheckBox          userAgentCheck,  splitCheck,
                                       keepAliveCheck, hostCheck, 
                            onlineHostCheck,  reverseCheck;
            /**
             * Package-visible so RandomCheckListener, RepeatCheckListener and the query listeners
             * can read and untick them.
             */
            CheckBox           randomCheck,   repeatCheck,
                        frontQueryCheck, backQueryCheck;
            EditText              urlInput;
    private RadioButton   normalInjectRadio, frontInjectRadio,
                                   backInjectRadio;

    /* data */
    private String[]                methodNames = { "CONNECT", "GET", "POST", 
                                                    "PUT", "HEAD", "TRACE", 
                                                    "OPTIONS", "PATCH", "PROPATCH", 
                                                    "DELETE", "MOVE" };

    /**
     * Hint shown when neither random nor repeat is ticked; the listeners also read it.
     */
    String defaultUrl = "https://bug.example/";
            
    /**
     * Set by MethodSelectListener and put in place of METHOD in buildPayload; it starts as the
     * spinner's first entry.
     */
    String selectedMethod = "CONNECT";

    /**
     * Each buildPayload call assigns it outright: the query branches, the plain request line
     * without a query, or [real_raw]; the keep-alive and query-end branches append to it.
     */
    private String payloadTemplate = "CONNECT";
    
    private String buildPayload(String url) {
        String host = url.replace("http://", "");
        host = host.replace("https://", "");
        
        if (host.contains("/")) {
            host = host.split("/")[0];
        }

        if (frontQueryCheck.isChecked()) {
            // Front query makes the template "[method] a.com@[host_port] [protocol]"; back query
            // puts "@a.com" after [host_port] instead.
            payloadTemplate = "[method] [host_port] [protocol]";
            
            payloadTemplate = payloadTemplate.replace("[host_port]", host + "@[host_port]");
        } else if (backQueryCheck.isChecked()) {
            payloadTemplate = "[method] [host_port] [protocol]";
            
            payloadTemplate = payloadTemplate.replace("[host_port]", "[host_port]@" + host);
        } else {
            payloadTemplate = "[method] [host_port] [protocol]";
        }
            
        String protocolString   = "METHOD URL HTTP/1.1";
                
        protocolString = protocolString.replace("METHOD", selectedMethod);
        protocolString = protocolString.replace("URL", url);

        if (hostCheck.isChecked()) {
            protocolString += "[crlf]Host: " + host;
        }
            
        if (onlineHostCheck.isChecked()) {
            // Online-host and reverse add a Host line only if one isn't there already, so the
            // header is never duplicated.
            if (!protocolString.contains("Host: ")) {
                protocolString += "[crlf]Host: " + host;
            }
                    
            protocolString += "[crlf]X-Online-Host: " + host;
        }
            
        if (reverseCheck.isChecked()) {
            if (!protocolString.contains("Host: ")) {
                protocolString += "[crlf]Host: " + host;
            }
                
            protocolString += "[crlf]X-Forwarded-For: " + host;
        }
            
        if (userAgentCheck.isChecked()) {
            protocolString += "[crlf]User-Agent: [ua]";
        }
            
        if (keepAliveCheck.isChecked()) {
            payloadTemplate += "[crlf]Connection: Keep-Alive[crlf]Proxy-Connection: Keep-Alive[crlf*2]";
            
            protocolString += "[crlf]Connection: Keep-Alive[crlf]Proxy-Connection: Keep-Alive[crlf*2]";
        } else {
            if (frontQueryCheck.isChecked() || backQueryCheck.isChecked()) {
                payloadTemplate += "[crlf*2]";
                    
                protocolString += "[crlf*2]";
            } else {
                payloadTemplate = "[real_raw]";
            
                protocolString = protocolString + "[crlf*2]";
            }
        }
            
        if (normalInjectRadio.isChecked()) {
            protocolString = payloadTemplate;
        } else if (frontInjectRadio.isChecked()) {
            if (splitCheck.isChecked()) {
                protocolString += "[split]";
            }
                
            protocolString += payloadTemplate;
        } else if (backInjectRadio.isChecked()) {
            if (splitCheck.isChecked()) {
                protocolString = payloadTemplate + "[split]" + protocolString;
            } else {
                protocolString = payloadTemplate + protocolString;
            }
        } else {
            protocolString = "";
        }
        
        return protocolString;
    }
    
    /**
     * An empty URL is accepted only with normal inject, which doesn't use the URL. Exceptions are
     * not caught here and reach GenerateClickListener, which shows them.
     */
    final void generatePayload() {
        String url = urlInput.getText().toString();
        
        if (url.equals("") && !normalInjectRadio.isChecked()) {
            App.showMessage(null, "URL is empty");
            
            return;
        }
        
        String payloadString;
        
        // Random takes precedence over repeat. "a.com;b.com" gives build(a.com) + "[random]" +
        // build(b.com). String.split drops trailing empty pieces, so "a.com;" yields one URL and
        // no joiner.
        if (randomCheck.isChecked() && url.contains(";")) {
            payloadString = "";
            String[] splitedUrl = url.split(";");
            int length = splitedUrl.length;
            
            for (int i = 0; i < length; i++) {
                payloadString += buildPayload(splitedUrl[i]);
                
                if (i < length - 1) {
                    payloadString += "[random]";
                }
            }
        } else {
            if (repeatCheck.isChecked() && url.contains(";")) {
                payloadString = "";
                String[] splitedUrl = url.split(";");
                int length = splitedUrl.length;
                
                for (int i = 0; i < length; i++) {
                    payloadString += buildPayload(splitedUrl[i]);
                    
                    if (i < length - 1) {
                        payloadString += "[repeat]";
                    }
                }
            } else {
                payloadString = buildPayload(url);
            }
        }
        
        // Surrounding whitespace is trimmed before saving. MainActivity picks the value up in
        // updateUi when it resumes.
        App.setPayload(payloadString.trim());
        App.showMessage(null, "Payload generated");
        
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payload_generator);

        android.support.v7.app.ActionBar bar = getSupportActionBar();
        
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        randomCheck         = findViewById(R.id.payload_random);
        repeatCheck         = findViewById(R.id.payload_repeat);
        splitCheck          = findViewById(R.id.payload_spit);
        Spinner methodCombo = findViewById(R.id.payload_method);
        urlInput            = findViewById(R.id.payload_url);
        normalInjectRadio   = findViewById(R.id.payload_normal_inject);
        frontInjectRadio    = findViewById(R.id.payload_front_inject);
        backInjectRadio     = findViewById(R.id.payload_back_inject);
        frontQueryCheck     = findViewById(R.id.payload_front_query);
        backQueryCheck      = findViewById(R.id.payload_back_query);
        keepAliveCheck      = findViewById(R.id.payload_keep_alive);
        hostCheck           = findViewById(R.id.payload_host);
        onlineHostCheck     = findViewById(R.id.payload_online_host);
        reverseCheck        = findViewById(R.id.payload_reverse);
        userAgentCheck      = findViewById(R.id.payload_user_agent);
        Button generateButton  = findViewById(R.id.payload_generate);
        
        methodCombo     .setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, methodNames));
        methodCombo     .setOnItemSelectedListener(new MethodSelectListener(this));
        randomCheck     .setOnClickListener(new RandomCheckListener(this));
        repeatCheck     .setOnClickListener(new RepeatCheckListener(this));
        frontQueryCheck .setOnClickListener(new FrontQueryListener(this));
        backQueryCheck  .setOnClickListener(new BackQueryListener(this));
        generateButton  .setOnClickListener(new GenerateClickListener(this));
    }

    /**
     * Always returns true; only the home item closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        
        return true;
    }

    /**
     * Picks the hint again on every resume, so it matches the checkboxes restored after
     * recreation.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        if (randomCheck.isChecked() || repeatCheck.isChecked()) {
            urlInput.setHint("https://bug.example/;https://bug2.com/;etc");
        } else {
            urlInput.setHint(defaultUrl);
        }
    }
}
