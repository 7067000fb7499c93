/*
 * Shows every field of one notice on a read-only detail screen. onCreate binds fourteen text views
 * and fills each from the NoticeInfo passed as the serializable "data" extra.
 */
package com.selrenix.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.selrenix.car.Adapter.NoticeInfo;

public class NoticeDetailsActivity extends AppCompatActivity {

    public TextView batch;
    public TextView date;
    public TextView nature;
    public TextView model;
    public TextView brand;
    public TextView product;
    public TextView fuelType;
    public TextView manufacturers;
    public TextView quality;
    public TextView load;
    public TextView axleCount;
    public TextView size;
    public TextView containerSizes;
    public TextView eco;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details);

        batch=(TextView)findViewById(R.id.notice_batch);
        date=(TextView)findViewById(R.id.notice_date);
        nature=(TextView)findViewById(R.id.notice_nature);
        model=(TextView)findViewById(R.id.notice_model);
        brand=(TextView)findViewById(R.id.notice_brand);
        product=(TextView)findViewById(R.id.notice_product);
        fuelType=(TextView)findViewById(R.id.notice_fuelType);
        manufacturers=(TextView)findViewById(R.id.notice_manufacturers);
        quality=(TextView)findViewById(R.id.notice_quality);
        load=(TextView)findViewById(R.id.notice_load);
        axleCount=(TextView)findViewById(R.id.notice_axleCount);
        size=(TextView)findViewById(R.id.notice_size);
        containerSizes=(TextView)findViewById(R.id.notice_containerSizes);
        eco=(TextView)findViewById(R.id.notice_eco);

        Intent intent=getIntent();
        // The screen must be started with a NoticeInfo under "data", as NoticeActivity does. It is
        // read through getSerializableExtra, so the type travels by Java serialization.
        NoticeInfo data=(NoticeInfo)intent.getSerializableExtra("data");

        // Batch is joined with "" to turn it into text. If Batch is numeric, this matters because
        // setText(int) would treat the number as a resource id.
        batch.setText(data.Batch+"");
        // The remaining fields are passed to setText unchanged.
        date.setText(data.Date);
        nature.setText(data.Nature);
        model.setText(data.Model);
        brand.setText(data.Brand);
        product.setText(data.Product);
        fuelType.setText(data.FuelType);
        manufacturers.setText(data.Manufacturers);
        quality.setText(data.Quality);
        load.setText(data.Load);
        axleCount.setText(data.AxleCount);
        size.setText(data.Size);
        containerSizes.setText(data.ContainerSizes);
        eco.setText(data.Eco);
    }
}
