/*
 * Shows the images attached to the current report on a one-tab screen, with a gallery strip, a
 * main image, previous and next arrows, and a tap to enlarge. onCreate builds the tab, colours its
 * title when Common.IS_CUSTOM_APP is set, fills the patient name and report title from Common, and
 * calls LoadData, which asks the GetReportImages web method for Common.MESSAGE_ReportRefID. The
 * response handler either logs out on a session-timeout message or rebuilds imageIDs and
 * imageMagnifyIDs from the IMAGE elements, attaches the gallery adapter and shows the first image.
 * The arrows, the gallery, ShowImage and ImageAdapter all share those arrays and
 * intCurrentPosition, so the arrays are replaced before the adapter is attached.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.ImageLoader;
import jalrilin.medinexus.businesslayer.WebServicesTask;
import jalrilin.medinexus.businesslayer.XMLParser;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("deprecation")
public class ShowAttachmentActivity extends TabActivity {

    TabHost tabHost;
    /**
     * Stays null until the response handler attaches the adapter; both arrow handlers check for
     * that.
     */
    Gallery gallery;
    ImageView image1;
    ImageView imgBackToInbox;
    ListView listview1;
    public ImageView  img_prev,img_next;

    /**
     * These URLs stay in place only until the server response replaces imageIDs. imageMagnifyIDs
     * starts empty, so tapping image1 does nothing until the response fills it.
     */
    String[] imageIDs = {
            "http://www.hdwallpapersimages.com/wp-content/uploads/2014/01/Winter-Tiger-Wild-Cat-Images.jpg",
            "http://images.visitcanberra.com.au/images/canberra_hero_image.jpg",
            "http://www.desktopwallpaperhd.net/wallpapers/21/7/wallpaper-sunset-images-back-217159.jpg",
            "http://www.hdwallpapersimages.com/wp-content/uploads/images/Child-Girl-with-Sunflowers-Images.jpg",
            "http://1.bp.blogspot.com/-N2fSe2JF0rg/T-vAeJcx4tI/AAAAAAAAErU/bOy8ya936xA/s1600/Tiger+3D+Wallpapers.jpg",
    };
    String[] imageMagnifyIDs = {};
    /**
     * Base URL from the ImagesURL element, put in front of every image name; if the reply has no
     * ImagesURL it stays empty and the bare names are used.
     */
    public String strImageURLPre="";
    /**
     * Created in onCreate before any image is requested; ShowImage and ImageAdapter.getView both
     * use it.
     */
    public ImageLoader imageLoader;

    /**
     * Index into imageIDs and imageMagnifyIDs of the image shown in image1; ShowImage and the
     * arrows keep it in step with the gallery selection.
     */
    int intCurrentPosition=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_attachment);


        tabHost = getTabHost();
        // A TabActivity's TabHost must be set up with the local activity manager before addTab is
        // called.
        tabHost.setup(this.getLocalActivityManager());
        addTab("Attached Images", 0, findViewById(R.id.tab1));

        // Only the one tab added above exists, so the loop colours a single title;
        // Color.parseColor throws if CUSTOM_TAB_TXTCOLOR is not a valid colour string.
        if(Common.IS_CUSTOM_APP==true) {
            for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
            {
                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
                tv.setTextColor(Color.parseColor(Common.CUSTOM_TAB_TXTCOLOR));
                tv.setTypeface(null, Typeface.BOLD);
            }
        }

        imageLoader=new ImageLoader(this);

        img_prev=(ImageView) findViewById(R.id.img_prev);
        img_prev.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The gallery is set up by the response handler; until then there is nothing to show.
                if(gallery==null)
                    return;
                // Stepping back stops at 0, so at the first image a click just shows it again.
                if(intCurrentPosition>0)
                    intCurrentPosition--;
                else
                    intCurrentPosition=0;
                gallery.setSelection(intCurrentPosition);
                ShowImage(intCurrentPosition);
            }
        });

        img_next=(ImageView) findViewById(R.id.img_next);
        img_next.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(gallery==null)
                    return;
                // The index is clamped at the last image, or at 0 when there is none. With 5
                // images it stops at index 4.
                if(intCurrentPosition<imageIDs.length-1)
                    intCurrentPosition++;
                else
                    intCurrentPosition=Math.max(imageIDs.length-1,0);
                gallery.setSelection(intCurrentPosition);
                ShowImage(intCurrentPosition);
            }
        });


        image1 = (ImageView) findViewById(R.id.image1);
        image1.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The bounds check covers both the empty starting array and a reply with no
                // images.
                if(intCurrentPosition>=imageMagnifyIDs.length)
                    return;
                Intent intent=new Intent(ShowAttachmentActivity.this,ShowFullImageActivity.class);
                // The magnified URL at the same index as the shown image goes in the URL extra
                // that ShowFullImageActivity reads.
                intent.putExtra("URL",imageMagnifyIDs[intCurrentPosition]);
                startActivity(intent);
            }
        });


        imgBackToInbox = (ImageView) findViewById(R.id.imgBackToInbox);
        imgBackToInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textViewPatientName;
        TextView textViewReportTitle;
        textViewPatientName = (TextView) findViewById(R.id.textViewPatientName);
        textViewReportTitle = (TextView) findViewById(R.id.textViewReportTitle);
        textViewPatientName.setText(Common.MESSAGE_PatientName);
        textViewReportTitle.setText(Common.MESSAGE_ReportTitle);

        LoadData();
    }

    /**
     * labelId serves as both the visible title and the tag suffix, so the tab added in onCreate
     * gets the tag "tabAttached Images".
     */
    private void addTab(String labelId, int drawableId, View tabView) {
        TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);
        TabWidget tabWidget = tabHost.getTabWidget();
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabWidget, false);

        final TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(labelId);

        spec.setIndicator(tabIndicator);
        // The factory returns the view that is already in the layout, so the tab shows tab1 itself
        // instead of building a new view.
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String arg0) {
                return tabView;
            }
        });

        tabHost.addTab(spec);
    }

    public void LoadData()
    {
        WebServicesTaskAdv task=new WebServicesTaskAdv(ShowAttachmentActivity.this,"GetReportImages");
        task.parameterList.put("ReportRefID", Common.MESSAGE_ReportRefID);

        task.execute();
    }

    public void ShowImage(int position)
    {
        // With no images it only shows a notice and leaves intCurrentPosition and image1 as they
        // were.
        if(imageIDs.length<=0)
        {
            Toast.makeText(getApplicationContext(), "No Attachments ", Toast.LENGTH_SHORT).show();
            return;
        }
        intCurrentPosition=position;
        TextView textViewImageIndex;
        textViewImageIndex=(TextView) findViewById(R.id.textViewImageIndex);
        // The index shown to the user is 1-based: index 2 of 5 images reads "Image 3 of 5".
        textViewImageIndex.setText("Image "+(intCurrentPosition+1)+" of "+imageIDs.length);
        ImageView imageView=(ImageView)findViewById(R.id.image1);
        imageLoader.DisplayImage(imageIDs[intCurrentPosition], imageView);
    }

    private class WebServicesTaskAdv extends WebServicesTask{
        public WebServicesTaskAdv(Activity activity1,String MethodName) {
            super(activity1,MethodName);
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            XMLParser objparser=new XMLParser();
            Document doc=objparser.getDomElement(strReturnString);

            NodeList nlMessage=doc.getElementsByTagName("Message");
            // The timeout check ignores case and lowercases with a fixed US locale, so the result
            // does not depend on the device language; a match ends the session instead of showing
            // images.
            if(nlMessage.getLength()>0 && objparser.getElementValue(nlMessage.item(0)).toLowerCase(Locale.US).contains("session timed out") == true)
            {
                Toast.makeText(getApplicationContext(), objparser.getElementValue(nlMessage.item(0)), Toast.LENGTH_SHORT).show();
                WebServicesLogout tasklogout =new WebServicesLogout(ShowAttachmentActivity.this);
                tasklogout.execute();
            }
            else {
                NodeList nlImgUrl = doc.getElementsByTagName("ImagesURL");
                if (nlImgUrl.getLength() > 0) {
                    strImageURLPre = objparser.getElementValue(nlImgUrl.item(0));
                }


                NodeList nl = doc.getElementsByTagName("IMAGE");
                // Both arrays are sized from the same node list, so an index that is valid in one
                // is valid in the other.
                imageIDs = new String[nl.getLength()];
                imageMagnifyIDs = new String[nl.getLength()];
                for (int i = 0; i < nl.getLength(); i++) {
                    Element obje = (Element) nl.item(i);
                    // Spaces become %20 so that names with spaces form usable URLs: ImageName "x
                    // ray.jpg" becomes the prefix followed by "x%20ray.jpg". A missing attribute
                    // gives an empty string, which leaves just the prefix.
                    imageIDs[i] = strImageURLPre + obje.getAttribute("ImageName").toString().replace(" ", "%20");
                    imageMagnifyIDs[i] = strImageURLPre + obje.getAttribute("MagnifyImage").toString().replace(" ", "%20");
                    Log.d("IMGS", strImageURLPre + "~" + imageIDs[i]);
                }


                gallery = (Gallery) findViewById(R.id.gallery1);
                // The adapter is attached only after the arrays are rebuilt, because getCount and
                // getView read imageIDs directly.
                gallery.setAdapter(new ImageAdapter(ShowAttachmentActivity.this));

                gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        ShowImage(position);
                    }
                });

                // Resets to the first image; with an empty reply ShowImage only shows the No
                // Attachments notice.
                ShowImage(0);
            }
        }
    }

    public class ImageAdapter extends BaseAdapter {
        private Context context;
        /**
         * Resource ID of the themed gallery item background, read once when the adapter is built.
         */
        private int itemBackground;

        public ImageAdapter(Context c) {
            context = c;

            //---setting the style---
            TypedArray a = obtainStyledAttributes(R.styleable.MyGallery);
            // 0 is the fallback when the attribute is unset. The TypedArray is recycled right
            // after being read.
            itemBackground = a.getResourceId(R.styleable.MyGallery_android_galleryItemBackground, 0);
            a.recycle();
        }

        //---returns the number of images---
        public int getCount() {
            // Reads the activity's current array, so the count follows whatever imageIDs holds at
            // that moment.
            return imageIDs.length;
        }

        //---returns the ID of an item---
        public Object getItem(int position) {
            // The position serves as both item and ID, because the rows have no other key.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        //---returns an ImageView view---
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built on every call and fixed at 200 by 200 pixels; FIT_XY
            // stretches the image to that size without keeping its proportions.
            ImageView imageView = new ImageView(context);
            try {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new Gallery.LayoutParams(200, 200));
                imageView.setBackgroundResource(itemBackground);


                imageLoader.DisplayImage(imageIDs[position], imageView);
            } catch (Exception err) {
                err.printStackTrace();
            }
            return imageView;
        }
    }

}
