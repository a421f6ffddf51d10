/*
 * Shows a bill filled in from the launching intent's string extras, lets the user attach a cropped
 * signature image, and saves a PNG screenshot of the window to external storage. onCreate binds
 * every view, copies each extra into a String field and puts it on its view. Tapping the sign view
 * starts a gallery pick (request 2). onActivityResult then stores the picked Uri in the uri field
 * and calls ImageCropFunction, which starts a crop (request 1). The crop result's bitmap is shown
 * in signImage. The share menu item captures the screen and passes the bitmap to store.
 */
package com.example.mobill;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class A extends AppCompatActivity {
    /**
     * These hold the last intent built for each action and are replaced each time that action
     * starts.
     */
    Intent galintent,cropintent,camintent;
    /**
     * Each numbered group is one item row of the bill: serial, disc, quantity, rate and amount,
     * with the row's unit view declared on the next line.
     */
    TextView sr1,disc1,qty1,rate1,amount1;
    TextView sr2,disc2,qty2,rate2,amount2;
    TextView sr3,disc3,qty3,rate3,amount3;
    TextView amount;
    TextView company,agstno,pan,party,addres,gst,date,bill1,challan,lr,sr,disc,qty, unit, unit1, unit2, unit3,rate,word,tnc,bank,subtotal,cgst,sgst,igst,bmnt,adrsss,sign,quotation;
    /**
     * Each string is the raw extra with the matching key and stays null when the caller did not
     * supply that extra.
     */
    String companyName,companyAddress,agstNumber,panNumber,partyName,addressText,gstNumber,billDateText,billNumberText,challanNumber,lrNumber,serialNumber,discountValue,quantityValue,unitValue,rateValue,rowAmount1,rowSerial1,rowDiscount1,rowQuantity1,rowRate1,rowSerial2,rowDiscount2,rowQuantity2,rowRate2,rowSerial3,rowDiscount3,rowQuantity3,rowRate3,
            rowUnit1, rowUnit2, rowUnit3,
            amountValue, rowAmount2, rowAmount3,bankDetails,amountInWords,termsAndConditions,quotationNumber,subtotalValue,cgstValue,sgstValue,igstValue,billAmountValue;
    LinearLayout lout;
    File file;
    /**
     * Receives the cropped signature bitmap returned from the crop activity.
     */
    ImageView signImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_a);
        // The permission prompt is asynchronous, so the views are bound and filled without waiting
        // for the user's answer.
        requestStoragePermission();
        signImage=findViewById(R.id.mg);
        lout = findViewById(R.id.lout);
        company = findViewById(R.id.acompany);
        agstno = findViewById(R.id.agstno);
        pan = findViewById(R.id.pan);
        party = findViewById(R.id.party);
        addres = findViewById(R.id.address);
        gst = findViewById(R.id.gst);
        date = findViewById(R.id.date);
        bill1 = findViewById(R.id.billno);
        challan = findViewById(R.id.challan);
        lr = findViewById(R.id.lr);
        sr = findViewById(R.id.sr);
        sr1 = findViewById(R.id.sr1);
        sr2 = findViewById(R.id.sr2);
        sr3 = findViewById(R.id.sr3);
        disc = findViewById(R.id.disc);
        disc1 = findViewById(R.id.disc1);
        disc2 = findViewById(R.id.disc2);
        disc3 = findViewById(R.id.disc3);
        qty = findViewById(R.id.qty);
        qty1 = findViewById(R.id.qty1);
        qty2 = findViewById(R.id.qty2);
        qty3 = findViewById(R.id.qty3);
        unit = findViewById(R.id.unit);
        unit1 = findViewById(R.id.unit1);
        unit2 = findViewById(R.id.unit2);
        unit3 = findViewById(R.id.unit3);
        rate = findViewById(R.id.rate);
        rate1 = findViewById(R.id.rate1);
        rate2 = findViewById(R.id.rate2);
        rate3 = findViewById(R.id.rate3);
        word = findViewById(R.id.word);
        amount = findViewById(R.id.amount);
        amount1 = findViewById(R.id.amount1);
        amount2 = findViewById(R.id.amount2);
        amount3 = findViewById(R.id.amount3);
        bank = findViewById(R.id.bank);
        tnc = findViewById(R.id.tnc);
        subtotal = findViewById(R.id.sub);
        cgst = findViewById(R.id.cgst);
        sgst = findViewById(R.id.sgst);
        igst = findViewById(R.id.igst);
        bmnt = findViewById(R.id.bmnt);
        adrsss = findViewById(R.id.adrsss);
        sign = findViewById(R.id.sign);

        // Keys do not always match field names: "compa" holds the company address, "bgstno" feeds
        // the agstno view and "billamount" feeds bmnt.
        Intent intent = getIntent();
        companyName = intent.getStringExtra("company");
        companyAddress = intent.getStringExtra("compa");
        agstNumber = intent.getStringExtra("bgstno");
        panNumber = intent.getStringExtra("pan");
        partyName = intent.getStringExtra("party");
        addressText = intent.getStringExtra("addres");
        gstNumber = intent.getStringExtra("gst");
        billDateText = intent.getStringExtra("date");
        billNumberText = intent.getStringExtra("bill1");
        challanNumber = intent.getStringExtra("challan");
        lrNumber = intent.getStringExtra("lr");
        serialNumber = intent.getStringExtra("sr");
        discountValue = intent.getStringExtra("disc");
        quantityValue = intent.getStringExtra("qty");
        unitValue = intent.getStringExtra("unit");
        rateValue = intent.getStringExtra("rate");
        amountValue = intent.getStringExtra("amount");
        rowSerial1 = intent.getStringExtra("sr1");
        rowDiscount1 = intent.getStringExtra("disc1");
        rowQuantity1 = intent.getStringExtra("qty1");
        rowUnit1 = intent.getStringExtra("unit1");
        rowRate1 = intent.getStringExtra("rate1");
        rowAmount1 = intent.getStringExtra("amount1");
        rowSerial2 = intent.getStringExtra("sr2");
        rowDiscount2 = intent.getStringExtra("disc2");
        rowQuantity2 = intent.getStringExtra("qty2");
        rowUnit2 = intent.getStringExtra("unit2");
        rowRate2 = intent.getStringExtra("rate2");
        rowAmount2 = intent.getStringExtra("amount2");
        rowSerial3 = intent.getStringExtra("sr3");
        rowDiscount3 = intent.getStringExtra("disc3");
        rowQuantity3 = intent.getStringExtra("qty3");
        rowUnit3 = intent.getStringExtra("unit3");
        rowRate3 = intent.getStringExtra("rate3");
        rowAmount3 = intent.getStringExtra("amount3");
        bankDetails = intent.getStringExtra("bank");
        amountInWords = intent.getStringExtra("word");
        termsAndConditions = intent.getStringExtra("tnc");
        quotationNumber = intent.getStringExtra("quotation");
        subtotalValue = intent.getStringExtra("subtotal");
        cgstValue = intent.getStringExtra("cgst");
        sgstValue = intent.getStringExtra("sgst");
        igstValue = intent.getStringExtra("igst");
        billAmountValue = intent.getStringExtra("billamount");

        // A TextView shows empty text when given null, so a missing extra leaves its cell blank.
        company.setText(companyName);
        agstno.setText(agstNumber);
        pan.setText(panNumber);
        party.setText(partyName);
        addres.setText(addressText);
        gst.setText(gstNumber);
        date.setText(billDateText);
        bill1.setText(billNumberText);
        challan.setText(challanNumber);
        lr.setText(lrNumber);
        sr.setText(serialNumber);
        disc.setText(discountValue);
        qty.setText(quantityValue);
        unit.setText(unitValue);
        rate.setText(rateValue);
        amount.setText(amountValue);
        sr1.setText(rowSerial1);
        disc1.setText(rowDiscount1);
        qty1.setText(rowQuantity1);
        unit1.setText(rowUnit1);
        rate1.setText(rowRate1);
        amount1.setText(rowAmount1);
        sr2.setText(rowSerial2);
        disc2.setText(rowDiscount2);
        qty2.setText(rowQuantity2);
        unit2.setText(rowUnit2);
        rate2.setText(rowRate2);
        amount2.setText(rowAmount2);
        sr3.setText(rowSerial3);
        disc3.setText(rowDiscount3);
        qty3.setText(rowQuantity3);
        unit3.setText(rowUnit3);
        rate3.setText(rowRate3);
        amount3.setText(rowAmount3);
        bank.setText(bankDetails);
        word.setText(amountInWords);
        tnc.setText(termsAndConditions);
        subtotal.setText(subtotalValue);
        cgst.setText(cgstValue);
        sgst.setText(sgstValue);
        igst.setText(igstValue);
        bmnt.setText(billAmountValue);
        // adrsss shows the "compa" extra, while addres above shows the "addres" extra.
        adrsss.setText(companyAddress);

        // A tap starts the signature chain: gallery pick, then crop, then display in signImage.
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetImageFromGallery();

            }

            private void GetImageFromGallery() {
                // ACTION_PICK on the external images content URI returns the chosen image's
                // content Uri in the result intent's data.
                galintent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 2 routes the result to the branch of onActivityResult that saves
                // uri and starts the crop.
                startActivityForResult(Intent.createChooser(galintent,"select the image from  gallery "),2);
            }
        });
    }

    /**
     * Shared between onActivityResult, which sets it, and ImageCropFunction, which reads it. It is
     * null until the gallery first returns.
     */
    Uri uri;
    /**
     * Reads the uri field, so it must be set from the gallery result before this is called. If no
     * activity handles the crop action, an error toast is shown and the signature image stays
     * unchanged.
     */
    private void ImageCropFunction() {
        try {

            // Open Crop App
            cropintent = new Intent("com.android.camera.action.CROP");
            // The crop activity receives the picked image's Uri and is told only to accept image
            // types.
            cropintent.setDataAndType(uri, "image/*");
            cropintent.putExtra("crop", "true");
            // These extras ask for a 180 by 180 pixel output and a crop box with a 3 to 4
            // width-to-height ratio.
            cropintent.putExtra("outputX", 180);
            cropintent.putExtra("outputY", 180);
            cropintent.putExtra("aspectX", 3);
            cropintent.putExtra("aspectY", 4);
            cropintent.putExtra("scaleUpIfNeeded", true);
            // return-data asks the crop activity to put the bitmap into the result extras under
            // "data", which the request 1 branch of onActivityResult reads.
            cropintent.putExtra("return-data", true);

            // Finally, start Crop Activity
            startActivityForResult(cropintent, 1);
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(this,"Error!",Toast.LENGTH_SHORT).show();
        }
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the share item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here. Any other item goes to the default handling.
        if (item.getItemId()!=R.id.share)
        {
            return super.onOptionsItemSelected(item);
        }
        else {
            // The content view is only a starting point, because getScreenShot climbs to the
            // window's root view before capturing.
            Bitmap bitmap = getScreenShot(getWindow().getDecorView().findViewById(android.R.id.content));
            // The name is "mobil_" plus the current date run through the DateFormat pattern. Two
            // shares that format to the same text produce the same name, and the later PNG
            // replaces the earlier one because FileOutputStream truncates an existing file.
            store(bitmap, "mobil_"+DateFormat.format("ddmmyy", new Date())+".png");
            return true;
        }
    }

    public void onBackPressed() {
        // super runs first and finishes the activity. The lines after it only reset this
        // instance's views and fields.
        super.onBackPressed();
        subtotal.setText("");
        cgst.setText("");
        sgst.setText("");
        igst.setText("");
        amount.setText("");
        amount1.setText("");
        amount2.setText("");
        amount3.setText("");

        // rowAmount1 becomes "0" while the other amounts and tax values become null.
        rowAmount1 = "0";
        amountValue = null;
        rowAmount2 =  null;
        rowAmount3 =  null;
        cgstValue =  null;
        sgstValue =  null;
        igstValue =  null;
    }

    private void requestStoragePermission(){
        // Runtime prompts exist only from API 23 (M). Below that, the permission is granted at
        // install time, so nothing is requested.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1000);
        }
    }

    public static Bitmap getScreenShot(View root){
        // getRootView returns the top of the window's view tree, so the capture covers the whole
        // window and not just the passed view.
        View view = root.getRootView();//window root
        view.setDrawingCacheEnabled(true);
        // The cache bitmap is copied with createBitmap because turning the cache off on the next
        // line destroys the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }
    public void store(Bitmap bm, String fileName){
        // Files go to a Mobill folder under DCIM on the primary external storage, built from the
        // absolute storage path.
        final String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Mobill";
        File dir = new File(dirPath);
        // mkdirs creates DCIM too where it doesn't exist yet.
        if(!dir.exists())
            dir.mkdirs();
        File file = new File(dirPath, fileName);
        // try-with-resources closes the stream on both the success and the failure path.
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure only shows a toast. The share item still reports the event as
            // handled.
            Toast.makeText(this,"Error!",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests are told apart by code: 2 is the gallery pick and 1 is the crop result.
        if (requestCode==0 && resultCode==RESULT_OK)
        {
            ImageCropFunction();
        }
        else
        if (requestCode==2)
        {
            // For the gallery pick, only a non-null result intent is used. Its Uri is stored
            // before ImageCropFunction runs, because that method reads the field.
            if (data != null) {
                //getting the image Uri
                uri= data.getData();
                ImageCropFunction();
            }
        }
        else
        if (requestCode==1&&data!=null&&data.getExtras()!=null)
        {
            // The crop result is used only when it has extras. The bitmap is read from the "data"
            // key that return-data asked for.
            Bundle extras= data.getExtras();
            Bitmap bitmap=extras.getParcelable("data");
            signImage.setImageBitmap(bitmap);
        }
    }

}
