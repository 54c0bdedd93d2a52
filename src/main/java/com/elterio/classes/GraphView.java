/*
 * Draws a line chart of up to five consecutive readings copied from GraphData. It shows one
 * series, or two series on a shared y scale when PatientTestActivity.testFlag is 4 or 5, with
 * two-line date labels, a 20-line value grid, average lines and translucent red and yellow limit
 * bands. The constructor copies the readings and picks the title and limits from testFlag.
 * onTouchEvent moves the windowStart offsets on horizontal swipes, and onDraw slices the visible
 * points from windowStart[0], derives the y scale from the first series' range and paints
 * everything. onTouchEvent does not request a redraw itself; the invalidate at the end of onDraw
 * schedules the next frame, which shows the moved window.
 */
package com.elterio.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.elterio.activities.mainActivity.PatientTestActivity;

public class GraphView extends View {

    /**
     * One row of readings per series: row 0 comes from reading1 and, with two series, row 1 comes
     * from reading2.
     */
    double[][] value;
    /**
     * One date label per dates1 entry. onDraw prints characters 0 to 5 on one line and the text
     * from index 7 on another, so each label needs at least seven characters.
     */
    String[] date;
    int seriesCount=1;
    /**
     * Index of the first shown reading in each series. Every entry starts at 0 and onTouchEvent
     * shifts all of them, but onDraw reads only windowStart[0].
     */
    int[] windowStart;
    /**
     * X positions of the last touch down and touch up, both reset to 0 once an up event is
     * handled.
     */
    float  touched_down=0, touched_up=0;
    /**
     * Upper limit per series, with -1 meaning no limit; only index 0 is set and read, and the same
     * holds for threshold_Lower.
     */
    int[] threshold_Hyper;
    int[] threshold_Lower;

    public String strGrapTitle = "Test";
    String type;

    /**
     * Copies GraphData into arrays here, so later changes to those lists show only in a newly
     * built view. seriesCount sets the size of value, windowStart and the threshold arrays.
     */
    public GraphView(Context context) {
        super(context);


        // Test types 4 and 5 plot a second series from reading2.
        if (PatientTestActivity.testFlag==4||PatientTestActivity.testFlag==5)
        {
            seriesCount=2;
        }
        else
        {
            seriesCount=1;
        }

        value=new double[seriesCount][];

        // onDraw reads date with the same window as value[0], so dates1 needs at least as many
        // entries as reading1.
        date= new String[GraphData.dates1.size()];

        windowStart=new int[seriesCount];
        threshold_Hyper= new int[seriesCount];
        threshold_Lower= new int[seriesCount];


        value[0]= new double[GraphData.reading1.size()];
        int i=0;
        for (double v: GraphData.reading1) {
            value[0][i++]= v;
        }
        i=0;
        for (String v: GraphData.dates1) {
            date[i++]=v;
        }
        // Only reading1 is checked for length. onDraw indexes reading2 with windowStart[0], so it
        // needs at least as many entries as reading1.
        if (seriesCount==2)
        {
            value[1]=new double[GraphData.reading2.size()];
            int j=0;
            for (double v: GraphData.reading2) {
                value[1][j++]= v;
            }
        }

        // -1 marks a side with no limit, which onDraw replaces by 1000 above and 0 below. A
        // testFlag outside 1 to 7 keeps the title "Test" and leaves both limits at the int default
        // of 0.
        if(PatientTestActivity.testFlag==3)
        {
            strGrapTitle = "HB";
            type="HB";
            threshold_Hyper[0]=-1;
            threshold_Lower[0]=11;
        }
        else if(PatientTestActivity.testFlag==4)
        {
            strGrapTitle = "BP Compare";
            type="BPCompare";
            threshold_Hyper[0]=140; //systolic
            threshold_Lower[0]=90; //Diastolic
        }
        else if(PatientTestActivity.testFlag==5)
        {
            strGrapTitle = "Urine Test";
            type="UrineProtine";
            threshold_Hyper[0]=30;
            threshold_Lower[0]=-1;
        }
        else if(PatientTestActivity.testFlag==2)
        {
            strGrapTitle = "Temperature";
            type="temperature";
            threshold_Hyper[0]=-1;
            threshold_Lower[0]=-1;
        }
        else if(PatientTestActivity.testFlag==1)
        {
            strGrapTitle = "Weight";
            type="Weight";
            threshold_Hyper[0]=-1;
            threshold_Lower[0]=-1;
        }
        else if(PatientTestActivity.testFlag==6)
        {
            // The foetal heart rate limits that HomeTestActivity marks a reading red outside of
            strGrapTitle = "FHR";
            type="FHR";
            threshold_Hyper[0]=160;
            threshold_Lower[0]=110;
        }
        else if(PatientTestActivity.testFlag==7)
        {
            // This branch sets no type, so type stays null for this test.
            strGrapTitle = "Blood Sugar";
            threshold_Hyper[0]=200;
            threshold_Lower[0]=-1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A gesture counts as a swipe only when the finger travels more than a quarter of the
        // width. On an 800 px view that is 200 px, so down at 100 and up at 350 moves forward,
        // while up at 250 does nothing.
        float swipe = this.getWidth()/4;

        if(event.getAction()==MotionEvent.ACTION_DOWN)
        {
            touched_down = event.getX();
        }
        if(event.getAction()==MotionEvent.ACTION_UP)
        {
            touched_up = event.getX();
            // On a rightward swipe each window moves one reading later, stopping at length-5 so
            // five readings stay visible. With 8 readings windowStart tops out at 3, showing
            // readings 3 to 7, and a series with five or fewer readings never moves.
            if (touched_up> touched_down + swipe) {
                for (int i=0;i<seriesCount;i++)
                {
                    if(windowStart[i]<value[i].length-5)
                    {
                        windowStart[i]++;
                    }
                }
            }
            else if (touched_down > touched_up + swipe) {
                // On a leftward swipe each window moves one reading back, stopping at 0.
                for (int i=0;i<seriesCount;i++)
                {
                    if(windowStart[i]>0)
                    {
                        windowStart[i]--;
                    }
                }
            }

            touched_down = 0;
            touched_up = 0;
        }

        // Returning true for every event, ACTION_DOWN included, keeps this view receiving the rest
        // of the gesture, so the matching ACTION_UP reaches this method.
        return true;
    }

    @Override
    protected void onDraw(Canvas cns) {
        super.onDraw(cns);

        // Lines use alpha 100 and fills use 10 or 20 out of 255, so the bands tint the plot while
        // the grid and points stay visible.
        int redLine= Color.argb(100, 255, 0, 0);
        int redFill= Color.argb(10, 255, 0, 0);
        int yellowLine= Color.argb(100, 255, 255, 0);
        int yellowFill= Color.argb(20, 255, 255, 0);


        Paint paint = new Paint();
        RectF rect= new RectF();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // This stroke width stays in effect for every later line.
        paint.setStrokeWidth(4);
        // Painting white over the whole canvas clears the previous frame before anything else is
        // drawn.
        cns.drawPaint(paint);

        paint.setColor(Color.parseColor("#000000"));



        int height = this.getHeight();
        int width = this.getWidth();

        String col1="#2980b9";
        // boundary1 and boundary4 become the red upper and lower limits below, while boundary2 and
        // boundary3 stay at 130 and 90 for every test type.
        int originX,originY,xDivision,yDivision,xDivLength,yDiv,yDivLength,txtSize=9,yLabelLength,yAxislength,xAxisLength,
                xAxisPadding,leftPadding,labelPaddingLeft,labelPaddingTop,bottomPadding,paddingTop,yDivP,
                highestVal=Integer.MIN_VALUE,lowestVal=Integer.MAX_VALUE,
                gap,boundary1=1000,boundary2=130,boundary3=90,boundary4=0,yMin,yOffset=30,i;

        String sample = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx000x";

        // grow the text size until the sample string fills the view width
        int measured = 0;
        // If the width is 0 the loop never runs and txtSize stays at 9. Otherwise it stops at the
        // first size whose sample is at least as wide as the view, and every padding below is a
        // fraction or multiple of that size.
        while (width> measured)
        {
            txtSize++;
            paint.setTextSize(txtSize);
            measured = (int) paint.measureText(sample);
        }


        // For txtSize 20 this gives leftPadding 10, labelPaddingLeft 5, labelPaddingTop 10,
        // bottomPadding 40 and paddingTop 80, so xAxisPadding is 10+40+20 = 70 and originX is 15
        // plus the width of "999".
        leftPadding=txtSize/2;
        yLabelLength=(int) paint.measureText("999");
        labelPaddingLeft=txtSize/4;
        bottomPadding=txtSize*2;
        labelPaddingTop=txtSize/2;
        paddingTop=txtSize*4;
        originX=leftPadding+yLabelLength+labelPaddingLeft;
        // space below the x axis for the date labels
        xAxisPadding=labelPaddingTop+bottomPadding+txtSize;
        // originX and originY are the bottom-left corner of the plot area in pixels.
        originY=height-xAxisPadding;
        // The right edge keeps a margin of two text sizes. The axis splits into six slots so the
        // five points sit on the inner gridlines; a 600 px axis gives xDivLength 100 and points at
        // originX+100 to originX+500.
        xAxisLength=width-(txtSize*2)-originX;
        yAxislength=height-xAxisPadding-paddingTop;
        xDivision=5;
        xDivLength=xAxisLength/(xDivision+1);


        // Only index 0 of each limit is used, even with two series.
        if(threshold_Hyper[0]!= -1)
        {
            boundary1=threshold_Hyper[0];
        }
        else
        {
            boundary1=1000;
        }

        if(threshold_Lower[0]!= -1)
        {
            boundary4=threshold_Lower[0];
        }
        else
        {
            boundary4=0;
        }

        // Slots past shownCount keep 0.0 and are not drawn, since the segment and point loops stop
        // at shownCount.
        double[] values=new double[5];
        double[] values2=new double[5];

        int shownCount;
        // shownCount is the smaller of 5 and the number of readings in the first series.
        if (value[0].length>5)
        {
            shownCount=5;
        }
        else
        {
            shownCount=value[0].length;
        }

        for (i=0; i<shownCount;i++)
        {
            // Both series are sliced from windowStart[0], so their points stay aligned by position.
            values[i]=value[0][windowStart[0]+i];
            if(seriesCount==2)
            {
                values2[i]=value[1][windowStart[0]+i];
            }
         }

        // Min, max and the sums are truncated to int, so readings 36.6 and 37.2 give lowestVal 36,
        // highestVal 37 and average (36+37)/2 = 36. The second series adds only to average2, so
        // the y range comes from the first series alone.
        int average=0, average2=0;
        lowestVal=Integer.MAX_VALUE;
        highestVal=Integer.MIN_VALUE;
        for (i=0;i<shownCount;i++)
        {
            if(lowestVal>values[i])
            {
                lowestVal=(int) values[i];
            }
            if(highestVal<values[i])
            {
                highestVal=(int) values[i];
            }
            average +=(int) values[i];
            if(seriesCount==2)
            {
                average2+=(int) values2[i];
            }
        }

        // This is an integer average over the shown points. It needs shownCount of at least 1,
        // since it is the divisor.
        average=  average/(shownCount<5?shownCount:5);
        average2=  average2/(shownCount<5?shownCount:5);

        // With two series the range is measured from 0, not from lowestVal. gap picks yOffset, the
        // value step per gridline, and yDivision, the span the data is centred in; for example,
        // readings from 60 to 68 give gap 8, so yOffset is 1 and yDivision is 30.
        gap=(highestVal-(seriesCount==2?0:lowestVal));
        if(gap<10)
        {
            yDivision=30;
            yOffset=1;
        }
        else if(gap<20)
        {
            yDivision=40;
            yOffset=2;
        }
        else if(gap<80)
        {
            yDivision=100;
            yOffset=5;
        }
        else if(gap<180)
        {
            yDivision=200;
            yOffset=10;
        }
        else if(gap<360)
        {
            yDivision=400;
            yOffset=20;
        }
        else if(gap<540)
        {
            yDivision=600;
            yOffset=30;
        }
        else
        {
            // Above 540 the step is a twentieth of the gap, so gap 600 gives yOffset 30 and
            // yDivision 720. Every branch leaves yOffset at 1 or more, so the divisions by it
            // below never divide by zero.
            yOffset=gap/20;
            yDivision=gap+yOffset*4;
        }
        // yMin rounds the low end down to a multiple of yOffset, then lowers it by half the spare
        // span, also rounded to yOffset. For readings 60 to 68, yMin = 60 - (30-8)/1/2*1 = 60 - 11
        // = 49, so the gridlines read 49 to 68.
        yMin=((seriesCount==2?1:lowestVal)/yOffset)*yOffset- ((yDivision-gap)/yOffset/2*yOffset);
        yDiv=20;
        yDivP=(yDiv+1);
        // There are 21 slots for 20 gridlines. A value v is drawn at originY - yDivLength -
        // (v-yMin)/yOffset*yDivLength, so yMin sits on the first gridline and yMin+19*yOffset on
        // the top one, which is the bound checked below.
        yDivLength=yAxislength/yDivP;


        // This draws the lower red band. When the limit is above the top gridline the whole plot
        // is tinted; when it lies above yMin a line is drawn at the limit and the area below it is
        // tinted; at or below yMin nothing is drawn.
        if(boundary4>yMin+19*yOffset)
        {
            rect.set(originX,originY-yAxislength, originX+xAxisLength, originY);
            paint.setColor(redFill);
            paint.setStyle(Paint.Style.FILL);
            cns.drawRect(rect,paint);
        }
        else if(boundary4>yMin)
        {
            paint.setColor(redLine);
            cns.drawLine(originX,originY-yDivLength-(float)((boundary4-yMin))/yOffset*yDivLength,originX+xAxisLength,originY-yDivLength-((float)(boundary4-yMin))/yOffset*yDivLength,paint);
            rect.set(originX,originY-yDivLength-((float)(boundary4-yMin))/yOffset*yDivLength, originX+xAxisLength, originY);
            paint.setColor(redFill);
            paint.setStyle(Paint.Style.FILL);
            cns.drawRect(rect,paint);
        }


        // This draws the upper red band, the mirror case. If yMin is above the limit everything is
        // tinted; a limit below the top gridline gets a line with the area above it tinted;
        // otherwise nothing is drawn.
        if(yMin>boundary1)
        {
            rect.set(originX,originY-yAxislength, originX+xAxisLength, originY);
            paint.setColor(redFill);
            paint.setStyle(Paint.Style.FILL);
            cns.drawRect(rect,paint);
        }
        else if(boundary1<yMin+19*yOffset)
        {
            paint.setColor(redLine);
            cns.drawLine(originX,originY-yDivLength-(float)((boundary1-yMin))/yOffset*yDivLength,originX+xAxisLength,originY-yDivLength-((float)(boundary1-yMin))/yOffset*yDivLength,paint);
            rect.set(originX,originY-yAxislength, originX+xAxisLength, originY-yDivLength-(float)((boundary1-yMin))/yOffset*yDivLength);
            paint.setColor(redFill);
            paint.setStyle(Paint.Style.FILL);
            cns.drawRect(rect,paint);
        }



        // The fixed yellow marks at 90 and 130 work the same way. The whole plot is tinted when
        // every gridline lies between them, a 130 line on the grid gets the area above it tinted,
        // and a 90 line gets the area below it tinted. Overlapping translucent fills blend.
        if(yMin>=boundary3&&yMin+19*yOffset<=boundary2)
        {
            rect.set(originX,originY-yAxislength, originX+xAxisLength, originY);
            paint.setColor(yellowFill);
            paint.setStyle(Paint.Style.FILL);
            cns.drawRect(rect,paint);
        }


        if(boundary2>=yMin&&boundary2<=yMin+19*yOffset)
        {
            paint.setColor(yellowLine);
            cns.drawLine(originX,originY-yDivLength-(float)((boundary2-yMin))/yOffset*yDivLength,originX+xAxisLength,originY-yDivLength-((float)(boundary2-yMin))/yOffset*yDivLength,paint);
            rect.set(originX,originY-yAxislength, originX+xAxisLength, originY-yDivLength-(float)((boundary2-yMin))/yOffset*yDivLength);
            paint.setColor(yellowFill);
            paint.setStyle(Paint.Style.FILL);
            cns.drawRect(rect,paint);
        }



        if(boundary3>yMin&&boundary3<=yMin+19*yOffset)
        {
            paint.setColor(yellowLine);
            cns.drawLine(originX,originY-yDivLength-(float)((boundary3-yMin))/yOffset*yDivLength,originX+xAxisLength,originY-yDivLength-(float)((boundary3-yMin))/yOffset*yDivLength,paint);
            rect.set(originX,originY-yDivLength-(float)((boundary3-yMin))/yOffset*yDivLength, originX+xAxisLength, originY);
            paint.setColor(yellowFill);
            paint.setStyle(Paint.Style.FILL);
            cns.drawRect(rect,paint);
        }


        // These four lines frame the plot: the left and right borders, then the x axis and the top
        // border.
        paint.setColor(Color.BLACK);
        cns.drawLine(originX,paddingTop,originX,height-xAxisPadding, paint);
        cns.drawLine(originX+xAxisLength,paddingTop,originX+xAxisLength,height-xAxisPadding, paint);

        cns.drawLine(originX,height-xAxisPadding,width-(txtSize*2),height-xAxisPadding, paint);
        cns.drawLine(originX,height-xAxisPadding-yAxislength,width-(txtSize*2),height-xAxisPadding-yAxislength, paint);

        // Five vertical gridlines are drawn, one per point slot. Date labels appear only under
        // slots that hold a reading.
        for (i=1; i<=xDivision;i++)
        {
            paint.setColor(Color.parseColor("#dddddd"));
            cns.drawLine(originX+xDivLength*i,paddingTop,originX+xDivLength*i,height-xAxisPadding, paint);
           paint.setColor(Color.parseColor("#000000"));
            if(i<=shownCount)
            {
                cns.drawText(""+date[i-1+ windowStart[0]].substring(0,6), (xDivLength*i)+originX-paint.measureText(""+date[i-1+ windowStart[0]])/2, originY+labelPaddingTop+txtSize, paint);
                cns.drawText(""+date[i-1+ windowStart[0]].substring(7,date[i-1+ windowStart[0]].length()), (xDivLength*i)+originX-paint.measureText(strGrapTitle)/2, originY+labelPaddingTop+txtSize*2, paint);
            }
        }

        // Gridline i carries the value (i-1)*yOffset+yMin, written in the left margin at
        // leftPadding and centred on the line by half a text size.
        for (i=1; i<=yDiv;i++)
        {
            paint.setColor(Color.parseColor("#dddddd"));
            cns.drawLine(originX,originY-yDivLength*i,originX+xAxisLength,originY-yDivLength*i, paint);
            paint.setColor(Color.parseColor("#000000"));
            cns.drawText(""+((i-1)*yOffset+yMin), leftPadding, originY-yDivLength*i+(txtSize/2), paint);
        }

        // The orange average line spans the plot. Its label is right-aligned at the sixth slot,
        // which is the right border, and sits one and a half text sizes below the line.
        paint.setColor(Color.parseColor("#EDA23B"));
        cns.drawLine(originX,originY-yDivLength-(float)((average-yMin))/yOffset*yDivLength,originX+xAxisLength,originY-yDivLength-(float)((average-yMin))/yOffset*yDivLength,paint);
        cns.drawText("avg:"+average, (xDivLength*6)+originX-paint.measureText("avg:"+average), (float) (originY-yDivLength-(float)((average-yMin))/yOffset*yDivLength+(txtSize*1.5)), paint);

        // values has five slots, so values[i+1] stays in bounds. Only segments between shown
        // points (i < shownCount-1) are drawn.
        for (i=0;i<4;i++)
        {

            float y1=(float)((values[i]-yMin))/yOffset*yDivLength;
            float y2=(float)((values[i+1]-yMin))/yOffset*yDivLength;
            if (i<shownCount-1)
            {
                cns.drawLine(xDivLength*(i+1)+originX, originY-yDivLength-y1, xDivLength*(i+2)+originX, originY-yDivLength-y2, paint);
            }

        }


        // Each point is drawn as an outer dot, a white inner dot, a white label box and the value
        // text. The loop stops after shownCount points, and the col1 colour left from the text
        // draws the next outer dot.
        for (i=0;i<5;i++)
        {
            // The outer dot's radius is a sixth of the gridline spacing and the white inner dot's
            // radius is a tenth, so each point is a ring. Value text uses the double's string
            // form, so a reading of 60 shows as "60.0".
            cns.drawCircle(xDivLength*(i+1)+originX,originY-yDivLength-(float)((values[i]-yMin))/yOffset*yDivLength,yDivLength/6,paint);
            paint.setColor(Color.WHITE);
            cns.drawCircle(xDivLength*(i+1)+originX,originY-yDivLength-(float)((values[i]-yMin))/yOffset*yDivLength,yDivLength/10,paint);

            rect.set(xDivLength*(i+1)+originX-paint.measureText(""+values[i])/2-txtSize/4,(float) (originY-yDivLength-(float)((values[i]-yMin))/yOffset*yDivLength+(txtSize*1.5))+txtSize/4, xDivLength*(i+1)+originX-paint.measureText(""+values[i])/2+paint.measureText(""+values[i])+txtSize/4, (float) (originY-yDivLength-(float)((values[i]-yMin))/yOffset*yDivLength+(txtSize*1.5))-txtSize);
            cns.drawRect(rect, paint);
            paint.setColor(Color.parseColor(col1));
            cns.drawText(""+values[i], (xDivLength*(i+1))+originX-paint.measureText(""+values[i])/2, (float) (originY-yDivLength-(float)((values[i]-yMin))/yOffset*yDivLength+(txtSize*1.5)), paint);
            if(i+1>=shownCount)
            {
                break;
            }
        }

        // The second series reuses the first series' y scale and x slots and is drawn in the same
        // steps, with its average line in teal.
        if(seriesCount==2)
        {
            paint.setColor(Color.parseColor("#009B8F"));
            cns.drawLine(originX,originY-yDivLength-(float)((average2-yMin))/yOffset*yDivLength,originX+xAxisLength,originY-yDivLength-(float)((average2-yMin))/yOffset*yDivLength,paint);
            cns.drawText("avg:"+average2, (xDivLength*6)+originX-paint.measureText("avg:"+average2), (float) (originY-yDivLength-(float)((average2-yMin))/yOffset*yDivLength+(txtSize*1.5)), paint);


            for (i=0;i<4;i++)
            {

                float y1=(float)((values2[i]-yMin))/yOffset*yDivLength;
                float y2=(float)((values2[i+1]-yMin))/yOffset*yDivLength;
                if (i<shownCount-1)
                {
                    cns.drawLine(xDivLength*(i+1)+originX, originY-yDivLength-y1, xDivLength*(i+2)+originX, originY-yDivLength-y2, paint);
                }

            }


            for (i=0;i<5;i++)
            {
                cns.drawCircle(xDivLength*(i+1)+originX,originY-yDivLength-(float)((values2[i]-yMin))/yOffset*yDivLength,yDivLength/6,paint);
                paint.setColor(Color.WHITE);
                cns.drawCircle(xDivLength*(i+1)+originX,originY-yDivLength-(float)((values2[i]-yMin))/yOffset*yDivLength,yDivLength/10,paint);

                rect.set(xDivLength*(i+1)+originX-paint.measureText(""+values2[i])/2-txtSize/4,(float) (originY-yDivLength-(float)((values2[i]-yMin))/yOffset*yDivLength+(txtSize*1.5))+txtSize/4, xDivLength*(i+1)+originX-paint.measureText(""+values2[i])/2+paint.measureText(""+values2[i])+txtSize/4, (float) (originY-yDivLength-(float)((values2[i]-yMin))/yOffset*yDivLength+(txtSize*1.5))-txtSize);
                cns.drawRect(rect, paint);
                paint.setColor(Color.parseColor(col1));
                cns.drawText(""+values2[i], (xDivLength*(i+1))+originX-paint.measureText(""+values2[i])/2, (float) (originY-yDivLength-(float)((values2[i]-yMin))/yOffset*yDivLength+(txtSize*1.5)), paint);
                if(i+1>=shownCount)
                {
                    break;
                }
            }
        }

        // The counter shows windowStart[0] up to windowStart[0] plus the smaller of 5 and the date
        // count, out of the first series' length; windowStart 3 with 8 dates reads "Showing (3-8)
        // of 8". It is right-aligned by the width of a fixed sample, not by the width of its own
        // text.
        cns.drawText("Showing ("+(windowStart[0]+0)+"-"+((date.length>5?5:date.length)+ windowStart[0])+") of "+value[0].length,getWidth()-paint.measureText("Showing (0-5) of 9999"), txtSize*2, paint);
        // The title is drawn at the top left, in col1, the colour left by the last value text.
        cns.drawText(strGrapTitle,(txtSize*2), txtSize*2, paint);
        invalidate();
    }
}
