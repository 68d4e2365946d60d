/*
 * Lists the running apps with their memory use and, when the button is pressed, kills their
 * processes and opens a results screen that shows how many megabytes were freed. onCreate loads
 * the font, ads and views and reads the total memory, then starts LoadProcess. LoadProcess walks
 * the running processes on a background thread and posts each new App to the UI thread, adding its
 * size to memoryUsed. Cleaning runs on its own thread and removes rows and their sizes through
 * UI-thread posts. It then shows an interstitial ad or starts ResultActivity directly, and both
 * paths carry the memory total listed when cleaning began.
 */
package com.ralrobex.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.cleaner.adapters.AppsAdapter;
import com.ralrobex.cleaner.helpers.AppRater;
import com.ralrobex.cleaner.helpers.Manager;
import com.ralrobex.cleaner.helpers.TypefaceSpan;
import com.ralrobex.cleaner.model.App;
import com.ralrobex.cleaner.utils.ProcessManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyActivity extends ActionBarActivity {

    /**
     * Shown at random after cleaning, and its close handler opens the results screen.
     */
    private InterstitialAd mInterstitialAd;
    private AdView adView;

    /**
     * Created in LoadProcess.doInBackground, then changed only through runOnUiThread posts, which
     * add rows while loading and remove them from the front while cleaning.
     */
    private ArrayList<App> listApps;
    private ArrayList<Integer> listaPids;
    private List<ActivityManager.RunningAppProcessInfo> runningTaskInfo;
    /**
     * Labels already listed: buscarTitulo checks this list, so an app that runs several processes
     * under one label appears only once.
     */
    ArrayList<String> titulos;
    private AppsAdapter appAdapter;

    private Button cleanButton;

    private Typeface typeface;
    private ListView listAppView;
    private TextView textMemoryTotal;
    private TextView textMemoryUses;

    /**
     * Megabytes after initMemoryStatus divides the reading by 1024.
     */
    private long memoryTotal;
    /**
     * Running sum, in MB, of the sizes of the listed apps, kept on the UI thread.
     */
    private long memoryUsed;

    /**
     * Written by the cleaning thread before it queues the final UI post, so both the direct start
     * and onAdClosed find it set.
     */
    private Intent intent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the views below, because it sets the typeface they take.
        initApp();
        setContentView(R.layout.activity_my);

        titulos = new ArrayList<String>();


        AppRater.app_launched(this);

        listaPids = new ArrayList<Integer>();

        mInterstitialAd= new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = null;

        mInterstitialAd.setAdListener(new AdListener() {


            public void onAdLoaded() {
            }

            // The interstitial is shown only after intent has been set, so closing it moves on to
            // the results screen and ends this one.
            public void onAdClosed() {
                startActivity(intent);
                finish();

            }
        });
        mInterstitialAd.loadAd(adRequestBuilder.build());

        adView = (AdView) findViewById(R.id.adViewHelp);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Once a load result arrives, the banner is shown on success or removed from the layout on
        // failure.
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);

                super.onAdLoaded();
            }


            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });

        textMemoryTotal = (TextView) findViewById(R.id.memoryTotal);
        textMemoryUses = (TextView) findViewById(R.id.memoryUses);

        textMemoryTotal.setTypeface(typeface);
        textMemoryUses.setTypeface(typeface);

        cleanButton = (Button)findViewById(R.id.cleanButton);
        cleanButton.setTypeface(typeface);

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A second press would remove the same rows again, so the button takes one.
                cleanButton.setClickable(false);
                // Each UI runnable below removes an entry from listApps, so the cleaning thread
                // reads this copy, taken on the UI thread before it starts.
                final ArrayList<App> appsToClean = new ArrayList<App>(listApps);
                Thread hiloLimpieza = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The count is fixed from the copy, because the UI posts shrink listApps
                        // while this loop runs.
                        final int totalApps = appsToClean.size();
                        // Snapshot of the listed total before any rows are subtracted, and the
                        // figure sent to the results screen. Rows of 40 MB and 25 MB give 65.
                        final long cleanMemo = memoryUsed;

                        Log.i("Lista App Total 2﹕", "" + listApps.size());

                        ActivityManager am = (ActivityManager)
                                getSystemService(Context.ACTIVITY_SERVICE);
                        for(int i = 0; i < totalApps; i++){


                            try {

                                // If either kill call throws, that app's UI post is skipped, so
                                // its row and size stay on screen.
                                am.killBackgroundProcesses(appsToClean.get(i).getNamePackage());
                                android.os.Process.killProcess(appsToClean.get(i).getPid());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                            // Always takes index 0, and the posts run in order, so
                                            // rows leave from the front; memoryUsed drops by
                                            // whatever eliminar(0) returns.
                                            listApps.remove(0);
                                            memoryUsed = (memoryUsed - appAdapter.eliminar(0));
                                            textMemoryUses.setText("Used: " + memoryUsed + " MB");
                                    }
                                });
                            }
                            catch (Exception e){

                            }
                        }

                        // Finds freeStorage by name among the methods the PackageManager class
                        // declares, calls the first match once with 0 and null, and ignores any
                        // failure.
                        PackageManager pm = getPackageManager();
                        Method[] methods = pm.getClass().getDeclaredMethods();
                        for (Method m : methods) {
                            if (m.getName().equals("freeStorage")) {
                                // Hidden API, invoked by reflection
                                try {
                                    long desiredFreeStorage = 0;

                                    m.invoke(pm, desiredFreeStorage, null);
                                } catch (Exception e) {
                                }

                                break;
                            }
                        }

                        // Created here, before the UI post below is queued, so whichever path that
                        // post takes sees the extra.
                        intent = new Intent(MyActivity.this, ResultActivity.class);
                        intent.putExtra("cleanMemo", cleanMemo);


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Random rand = new Random();

                                int n = rand.nextInt(10) + 1;                           //Numero entre 1 y 10

                                if(mInterstitialAd.isLoaded() && n > 6){                 //Anuncio cargado y n de 7 a 10 (30%)
                                    mInterstitialAd.show();
                                }
                                else {                                                   //Sin anuncio o n de 1 a 6 (70%):
                                    startActivity(intent);                               //se inicia la actividad directamente
                                    finish();
                                }
                            }
                        });

                    }
                });
                hiloLimpieza.start();
            }
        });


        // Runs after the views are bound, because it writes to textMemoryTotal.
        initMemoryStatus();
        // Started last, so the button and the list view exist when the task hides the button and
        // binds the adapter.
        new LoadProcess().execute();
    }


    /**
     * Sets the action bar icon and a title in Roboto-Light, and loads the typeface field that
     * onCreate then applies to the text views and the button.
     */
    private void initApp(){


        ActionBar actionbar = getSupportActionBar();

        actionbar.setIcon(R.drawable.ic_launcher);

        SpannableString s = new SpannableString("Processes Cleaner");
        s.setSpan(new TypefaceSpan(this,"Roboto-Light.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionbar.setTitle(s);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");


    }



    public void initMemoryStatus(){

        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        activityManager.getMemoryInfo(mi);


        try {
            // The value from getMemoryTotal is divided by 1024 below: 2,097,152 becomes 2048 MB.
            // If the read throws, memoryTotal keeps its earlier value, which is 0 on the first
            // call.
            memoryTotal = Manager.AccessMemory.getMemoryTotal();
        } catch (IOException e) {
            e.printStackTrace();
        }

        memoryTotal = memoryTotal / 1024;
        textMemoryTotal.setText("Total: " + memoryTotal + " MB");

    }

    /**
     * Linear search with equals that stops at the first match and returns false for an empty list.
     */
    public Boolean buscarTitulo(ArrayList<String> titulos, String titulo){

        Boolean encontrado=false;

        for(int i = 0; i < titulos.size(); i++){
            if(titulos.get(i).equals(titulo)){
                encontrado = true;
                break;
            }
        }

        return encontrado;
    }


    /**
     * Builds the app list off the UI thread. Each app found reaches listApps, the adapter and
     * memoryUsed only through runOnUiThread posts, so they change in the order the apps are found.
     */
    private class LoadProcess extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {


            // Hidden so that cleaning cannot start before the list is complete.
            cleanButton.setClickable(false);
            cleanButton.setVisibility(View.GONE);

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The adapter is bound in a UI post queued before any app post, and posts run in
            // order, so it is bound before rows arrive.
            listApps = new ArrayList<App>();

            Resources res =getResources();
            appAdapter = new AppsAdapter(MyActivity.this, listApps, res);
            listAppView = (ListView) findViewById(R.id.listViewApps);
            // Only the UI thread may change the ListView.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listAppView.setAdapter(appAdapter);
                }
            });

            ActivityManager am = (ActivityManager) getApplication().
                    getSystemService(Context.ACTIVITY_SERVICE);

            List<ProcessManager.Process> list = ProcessManager.getRunningApps();


            PackageManager packageManager = getPackageManager();

            ApplicationInfo appInformacion=null;


            // Used in the filter below, so this app's own package is never listed or killed.
            String paqueteActual = getPackageName();


            for (ProcessManager.Process p : list) {


                String paqueteTemp = p.getPackageName();

                try {
                     // A failed lookup leaves it null.
                     appInformacion = packageManager.getApplicationInfo(paqueteTemp, PackageManager.GET_META_DATA);
                }
                catch (Exception e){
                    appInformacion = null;
                }

                // Every process whose lookup fails gets "???", so only the first of them passes
                // the repeat-label check.
                String title = (String) (appInformacion != null ? packageManager.getApplicationLabel(appInformacion) : "???");

                // Skips repeated labels, this app's own package and the label "Fast Cleaner ".
                if (!buscarTitulo(titulos,title) && !paqueteTemp.equals(paqueteActual) && !title.equals("Fast Cleaner ")) {


                    listaPids.add(p.pid);
                    titulos.add(title);                                                     //Se registra el proceso ejecutado

                    // getProcessMemoryInfo takes an array of pids, so the single pid is wrapped in
                    // one.
                    final int[] mPids = new int[1];                                //El PID se asigna a un array
                    mPids[0] = p.pid;                                              //Donde de encuentra la informacion de memoria
                    Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(mPids);

                    // getTotalPss is in kilobytes. Dividing by 1024 gives whole megabytes, so a
                    // process under 1024 KB (900 KB gives 0) is not listed.
                    if (memoryInfo != null && memoryInfo[0].getTotalPss() / 1024 > 0) {

                        long size = 0;

                        try{
                            if (memoryInfo != null && memoryInfo[0].getTotalPss() / 1024 > 0) {
                              size = memoryInfo[0].getTotalPss() / 1024;
                              appInformacion = packageManager.getApplicationInfo(paqueteTemp, PackageManager.GET_META_DATA);
                            }
                        }
                        catch (Exception e){

                        }


                        try {

                            Drawable icon = null;
                            try {
                                icon = packageManager.getApplicationIcon(paqueteTemp);
                            } catch (PackageManager.NameNotFoundException e) {

                                Log.d("Executed services", "No icon");

                            }



                            // icon stays null when getApplicationIcon cannot find the package.
                            final App currentApp = new App(mPids[0], size, title, icon, p.pid, paqueteTemp);
                            Log.i("Lista App", "id: " + currentApp.getId());
                            Log.i("Lista App", "title: " + currentApp.getTitle());
                            Log.i("Lista App", "Size: " + currentApp.getSize());
                            Log.i("Lista App", "Icon: " + currentApp.getIcon());


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    listApps.add(currentApp);
                                    appAdapter.agregar(currentApp);
                                    // Apps of 40 MB and 25 MB make the label read "Used: 65 MB".
                                    memoryUsed = memoryUsed + currentApp.getSize();
                                    textMemoryUses.setText("Used: " + memoryUsed + " MB");
                                }
                            });
                        }
                        catch (Exception e){


                        }
                    }
                }

            }

            return true;

        }



        @Override
        protected void onPostExecute(Boolean result) {

            // doInBackground only ever returns true, so the button comes back whenever the task
            // completes.
            if (result) {

                Log.i("Lista App Total﹕", "" + listApps.size());

                cleanButton.setClickable(true);
                cleanButton.setVisibility(View.VISIBLE);

            }
            setSupportProgressBarIndeterminateVisibility(false);
        }

    }
}
