/*
 * Plots a list of readings, each holding two values, as two gradient-colored polylines, with
 * value1 points marked by diamonds and value2 points by circles. The full constructor supplies the
 * data, the pixel size, the value range, the column count, the date window and the display mode.
 * On each draw, every entry's date becomes a column index, both points are placed and stored back
 * on the entry, and the points inside the date window are collected into pointsArray. Colors come
 * from getColorForData, which picks one band from both values. The updated list then goes to the
 * companion MTGraphTensionView, so getPointsArray only reflects the latest draw.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCustomPoint;
import com.landato.wellnesscoach.models.MTDataForGraph;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MTGraphTensionDrawView extends View implements View.OnTouchListener {

    /**
     * Passed to MTUtils.getRatioForHeight for every size and offset used while drawing.
     */
    private MTMainActivity activity;
    private ArrayList<MTDataForGraph> tensions;
    private int widthGraph;
    /**
     * Vertical span of the plot; draw uses it both as the y of the minimum value and as the
     * numerator of the scale.
     */
    private int height;
    /**
     * Only read in month mode, where a factor below 2.0 narrows the left legend offset.
     */
    private float mScaleFactor = 1.f;
    private double maxValue;
    private double minValue;
    /**
     * Number of columns; month mode divides by stepCount - 1 and All mode divides by stepCount.
     */
    private int stepCount;
    /**
     * Parses each entry's date string and supplies the time zone used to correct day differences.
     */
    private SimpleDateFormat inputdateFormatter;
    private Date dateStart;
    private Date dateEnd;
    private MTNavGraphs.MTTypeGraphs mode;
    /**
     * Null until the first draw, then rebuilt on every draw; holds, for each entry inside the date
     * window, its value1 point followed by its value2 point, each paired with that entry.
     */
    private ArrayList<MTCustomPoint> pointsArray = null;
    private MTGraphTensionView graphTensionView = null;
    /**
     * Selects the threshold table in getColorForData; only the exact string "kpa" picks the first
     * table.
     */
    private String unite;

    /**
     * Leaves every data field unset; the long constructor is the one that gives draw something to
     * plot.
     */
    public MTGraphTensionDrawView(Context context) {
        super(context);
    }

    /**
     * Stores the references as given; the list and the dates stay shared with the caller, and draw
     * later writes points into the list's entries.
     */
    public MTGraphTensionDrawView(MTMainActivity activityValue, ArrayList<MTDataForGraph> tensionDatas, int widthValue, int heightValue, double maxValueValue, double minValueValue, int stepCountValue, SimpleDateFormat inputdateFormatterValue, Date dateStartValue, Date dateEndValue, MTNavGraphs.MTTypeGraphs modeValue, MTGraphTensionView graphTensionViewParam, String uniteValue) {
        super(activityValue);

        activity = activityValue;

        tensions = tensionDatas;
        widthGraph = widthValue;
        height = heightValue;
        maxValue = maxValueValue;
        minValue = minValueValue;
        stepCount = stepCountValue;
        inputdateFormatter = inputdateFormatterValue;
        dateStart = dateStartValue;
        dateEnd = dateEndValue;
        mode = modeValue;
        graphTensionView = graphTensionViewParam;
        unite = uniteValue;
    }

    /**
     * Returns the first band whose limits both values stay within, testing bands from the lowest
     * limits upward; exceeding either limit moves on to the next band, and values past every band
     * get red_dark_3. In the default table, value1 125 with value2 82 fails the first band on
     * value1 and passes the second, giving green_flash. Any unit other than "kpa", null included,
     * uses the default table.
     */
    private int getColorForData(double value1, double value2) {

        // Converti selon l'unité
        if ("kpa".equals(unite)) {

            // Same banding as the default table with the limits tested value2 first; the order
            // doesn't change the outcome, since both limits must hold.
            if (value2 <= 10.5 && value1 <= 15.9) {
                // Bleu clair
                return getResources().getColor(R.color.blue_water);
            } else if (value2 <= 11.2 && value1 <= 17.2) {
                // vert
                return getResources().getColor(R.color.green_flash);
            } else if (value2 <= 11.87 && value1 <= 18.53) {
                // vert foncé
                return getResources().getColor(R.color.green_dark);
            } else if (value2 <= 13.2 && value1 <= 21.2) {
                // rose
                return getResources().getColor(R.color.pink);
            } else if (value2 <= 14.66 && value1 <= 23.99) {
                // rose foncé
                return getResources().getColor(R.color.pink_semi_dark);
            } else {
                // rouge
                return getResources().getColor(R.color.red_dark_3);
            }

        } else {

            // Example: value1 120 with value2 95 passes on value1 from the first band, but value2
            // needs a limit of at least 100, so it lands on pink.
            if (value1 <= 120 && value2 <= 80) {
                // Bleu clair
                return getResources().getColor(R.color.blue_water);
            } else if (value1 <= 130 && value2 <= 85) {
                // vert
                return getResources().getColor(R.color.green_flash);
            } else if (value1 <= 140 && value2 <= 90) {
                // vert foncé
                return getResources().getColor(R.color.green_dark);
            } else if (value1 <= 160 && value2 <= 100) {
                // rose
                return getResources().getColor(R.color.pink);
            } else if (value1 <= 180 && value2 <= 110) {
                // rose foncé
                return getResources().getColor(R.color.pink_semi_dark);
            } else {
                // rouge
                return getResources().getColor(R.color.red_dark_3);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Background and children are drawn first so the chart lands on top of them.
        super.draw(canvas);

        // Marker half-size in pixels; diamonds extend one more ratio unit for their white border.
        int pointSize = MTUtils.getRatioForHeight(activity, 3);
        // Despite its name, this is the view height and serves as the y coordinate of minValue.
        int paddingXLeft = height;
        Paint paintGradient = new Paint();
        paintGradient.setStyle(Paint.Style.FILL);
        paintGradient.setColor(Color.BLACK);
        paintGradient.setStrokeWidth(MTUtils.getRatioForHeight(activity, 2));
        paintGradient.setAntiAlias(true);

        Paint paintTextLegend = new Paint();
        paintTextLegend.setStyle(Paint.Style.FILL);
        paintTextLegend.setColor(Color.BLACK);
        // This size is replaced before every legend, and text is drawn only in Day mode.
        paintTextLegend.setTextSize(20);
        paintTextLegend.setAntiAlias(true);

        Paint paintPoint = new Paint();
        paintPoint.setStyle(Paint.Style.FILL);
        paintPoint.setColor(Color.BLACK);
        paintPoint.setAntiAlias(true);

        Paint paintRing = new Paint();
        paintRing.setStyle(Paint.Style.FILL);
        paintRing.setColor(Color.WHITE);
        paintRing.setAntiAlias(true);

        Paint paintRingStroke = new Paint();
        paintRingStroke.setStyle(Paint.Style.STROKE);
        paintRingStroke.setColor(Color.WHITE);
        paintRingStroke.setStrokeWidth(MTUtils.getRatioForHeight(activity, 1));
        paintRingStroke.setAntiAlias(true);

        // Reset before the empty check so that a draw with no data leaves an empty list rather
        // than stale points.
        pointsArray = new ArrayList<>();

        if (tensions != null && tensions.size() > 0) {
            // Calcul de la largeur d'une colonne
            int stepWidth = 0;
            // Default column width used by Week and Year, which the branches below don't override.
            if (stepCount > 1) {
                stepWidth = (widthGraph - MTUtils.getRatioForHeight(activity, 40)) / (stepCount - 1);
            }

            // Month spaces stepCount - 1 gaps between two edges; All splits the full width evenly;
            // Day uses a fixed width, since all its points share column zero.
            if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
                // Calcul de la largeur d'une colonne
                stepWidth = (widthGraph - MTUtils.getRatioForHeight(activity, 20)) / (stepCount - 1);
            } else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphAll) {
                // Calcul de la largeur d'une colonne
                stepWidth = widthGraph / stepCount;
            } else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay) {
                // Calcul de la largeur d'une colonne
                stepWidth = MTUtils.getRatioForHeight(activity, 10);
            }

            // Coefficient entre l'écart des valeurs et la hauteur du graph
            double coef = -paddingXLeft / (maxValue - minValue);

            // Array des points systoliques et des graphs correspondant pour qu'il soit au dessus des diastoliques
            ArrayList<Point> arraySystoliquesOk = new ArrayList<>();
            // Kept parallel to arraySystoliquesOk so that each marker can find its entry by index.
            ArrayList<MTDataForGraph> arraySystoliquesForGraph = new ArrayList<>();

            // Array des points diastoliques et des graphs correspondant pour qu'il soit en dessous des systoliques
            ArrayList<Point> arrayDiastoliquesOk = new ArrayList<>();
            ArrayList<MTDataForGraph> arrayDiastoliquesForGraph = new ArrayList<>();


            // Last placed point of each series, so each new point joins the previously drawn one;
            // null until the first entry is placed.
            Point prevPoint1 = null;
            Point prevPoint2 = null;

            pointsArray = new ArrayList<>();

            for (int i = 0; i < tensions.size(); i++) {
                MTDataForGraph datagraph = tensions.get(i);

                // Entries with a negative value1 are skipped entirely; they draw nothing and leave
                // the previous points unchanged.
                if (datagraph.getValue1() >= 0) {
                    try {
                        // On recupere la date de la tension
                        SimpleDateFormat simpleDateFormat = inputdateFormatter;
                        // An unparseable date throws ParseException, which is caught at the end of
                        // the loop body, so that entry is dropped after logging.
                        Date dateTension = simpleDateFormat.parse(datagraph.getDate());
                        // Adding the zone offset at this instant and removing the offset at the
                        // start keeps whole-day counts exact across daylight saving changes; a
                        // lost hour would otherwise turn 3 days into 2.96 and truncate to 2.
                        double diffDate = dateTension.getTime() - dateStart.getTime()
                                + simpleDateFormat.getTimeZone().getOffset(dateTension.getTime())
                                - simpleDateFormat.getTimeZone().getOffset(dateStart.getTime());
                        // The defaults apply to Day mode, where every point sits in column zero
                        // with a fixed legend offset of 12 units.
                        int ecartXJour = 0;
                        int ecartInterval = 12;
                        int placeForText = 7;


                        if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek) {
                            // Truncating division gives the day index from dateStart; a reading 2
                            // days and 5 hours later lands in column 2.
                            ecartXJour = (int) (diffDate / (1000 * 60 * 60 * 24));
                            ecartInterval = 0;
                            placeForText = 4;
                        } else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
                            ecartXJour = (int) (diffDate / (1000 * 60 * 60 * 24));
                            ecartInterval = 0;
                            placeForText = 2;
                        } else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphYear) {
                            ecartXJour = 0;
                            // Year mode expects a year-month string, so a month part of 03 gives
                            // column 2.
                            String[] transformer = datagraph.getDate().split("-");
                            if (transformer != null) {
                                try {
                                    // A string without exactly one dash keeps column zero.
                                    if (transformer.length == 2) {
                                        ecartXJour = Integer.parseInt(transformer[1]) - 1;
                                    }
                                } catch (Exception e) {
                                    Log.e("WellnessCoach", "exception", e);
                                }
                            }
                            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                            String yearStart = yearFormat.format(dateStart);

                            // A reading from a year other than dateStart's is pushed 12 columns
                            // right, so a month part of 03 gives column 14.
                            if (!transformer[0].contentEquals(yearStart)) {
                                // Si pas le meme 'annee on rajoute au mois de la courbe' de cette annee
                                ecartXJour = ecartXJour + 12;
                            }

                            ecartInterval = 0;
                            placeForText = 4;
                        } else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphAll) {
                            // Uses 365-day years and truncates, so a reading 400 days after
                            // dateStart falls in column 1.
                            ecartXJour = (int) (diffDate / (1000.0 * 60 * 60 * 24 * 365));
                            ecartInterval = 0;
                            placeForText = 4;
                        }

                        // Coordonnée du point systolique array
                        Point pointSystoliqueActuel = new Point();

                        // Coordonnée du start point/systolique du graphique
                        Point pointSystoliquePrec = null;

                        // Since decalage plus the placeForText ratio equals stepWidth, x below
                        // reduces to the legend offset, plus stepWidth times the column index,
                        // plus half of decalage, minus pointSize.
                        int decalage = stepWidth - MTUtils.getRatioForHeight(activity, placeForText);
                        int decalageLegende = ecartInterval;

                        // A month view scaled below 2.0 narrows its legend offset to a quarter of
                        // decalage, and that quarter is then itself passed through the height
                        // ratio.
                        if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth && mScaleFactor < 2.0) {
                            decalageLegende = decalage / 4;
                        }

                        // coef is the negative height over the value range, so y maps minValue to
                        // paddingXLeft and maxValue to zero, then shifts down by ten ratio units.
                        // With height 200, range 40 to 200 and value 120, coef is -1.25 and y is
                        // 100 plus that shift. The value is cast to int first, so fractions are
                        // dropped.
                        pointSystoliqueActuel.set(
                                MTUtils.getRatioForHeight(activity, decalageLegende) + (decalage + MTUtils.getRatioForHeight(activity, placeForText)) * ecartXJour + decalage / 2 - pointSize,
                                (int) (paddingXLeft + coef * ((int) datagraph.getValue1() - minValue)) + MTUtils.getRatioForHeight(activity, 10)
                        );
                        // Définition du point systolique
                        datagraph.setStartPoint(pointSystoliqueActuel);

                        // On initialise le prev s'il ne l'est pas
                        pointSystoliquePrec = prevPoint1 == null ? pointSystoliqueActuel : prevPoint1;

                        // Récupération de la couleur
                        int couleurPrec = getColorForData(datagraph.getValue1(), datagraph.getValue2());
                        // The first entry gets a single color; each later one blends from the band
                        // of the entry just before it in the list to its own band.
                        int couleurNext = couleurPrec;

                        if (i > 0) {
                            couleurPrec = getColorForData(tensions.get(i - 1).getValue1(), tensions.get(i - 1).getValue2());
                            couleurNext = getColorForData(tensions.get(i).getValue1(), tensions.get(i).getValue2());
                        }


                        // MIRROR only affects pixels beyond the two end points; along the segment
                        // the color runs from the previous band to the current one.
                        Shader shader = new LinearGradient(pointSystoliquePrec.x, pointSystoliquePrec.y, pointSystoliqueActuel.x, pointSystoliqueActuel.y, couleurPrec, couleurNext, Shader.TileMode.MIRROR);
                        paintGradient.setShader(shader);

                        // Day mode draws markers without connecting lines; for the first entry
                        // both ends coincide, so its stroke has zero length.
                        if (mode != MTNavGraphs.MTTypeGraphs.MTTypeGraphDay) {
                            // Dessin du trait entre les deux points dans la bonne couleur
                            canvas.drawLine(pointSystoliquePrec.x, pointSystoliquePrec.y, pointSystoliqueActuel.x, pointSystoliqueActuel.y, paintGradient);
                        }

                        // Arraysystoliques seulement pour les systoliques entre les bonnes dates
                        if (dateTension.compareTo(dateStart) >= 0 && dateTension.compareTo(dateEnd) <= 0) {
                            // Lines are drawn for every entry with a parsed date, but markers and
                            // hit points only for readings from dateStart to dateEnd, both ends
                            // included.
                            arraySystoliquesOk.add(pointSystoliqueActuel);
                            arraySystoliquesForGraph.add(datagraph);

                            // Ajout point systolique de tension
                            pointsArray.add(
                                new MTCustomPoint(
                                    pointSystoliqueActuel,
                                    datagraph
                                )
                            );
                        }

                        // Coordonnée du point Diastolique array
                        Point pointDiastoliqueActuel = new Point();

                        // Coordonnée du start point/Diastolique du graphique
                        Point pointDiastoliquePrec = null;

                        // Uses the same x as the value1 point, so both points of an entry stand on
                        // one vertical line and only the value changes.
                        pointDiastoliqueActuel.set(MTUtils.getRatioForHeight(activity, decalageLegende) + (decalage + MTUtils.getRatioForHeight(activity, placeForText)) * ecartXJour + decalage / 2 - pointSize, (int) (paddingXLeft + coef * ((int) datagraph.getValue2() - minValue)) + MTUtils.getRatioForHeight(activity, 10));
                        // Définition du point Diastolique
                        datagraph.setEndPoint(pointDiastoliqueActuel);

                        // On initialise le prev s'il ne l'est pas
                        pointDiastoliquePrec = prevPoint2 == null ? pointDiastoliqueActuel : prevPoint2;

                        // Récupération de la couleur
                        couleurPrec = getColorForData(datagraph.getValue1(), datagraph.getValue2());
                        couleurNext = couleurPrec;
                        if (i > 0) {
                            couleurPrec = getColorForData(tensions.get(i - 1).getValue1(), tensions.get(i - 1).getValue2());
                            couleurNext = getColorForData(tensions.get(i).getValue1(), tensions.get(i).getValue2());
                        }



                        // Built with the same colors as the value1 line, so both series share one
                        // band per segment.
                        shader = new LinearGradient(pointDiastoliquePrec.x, pointDiastoliquePrec.y, pointDiastoliqueActuel.x, pointDiastoliqueActuel.y, couleurPrec, couleurNext, Shader.TileMode.MIRROR);
                        paintGradient.setShader(shader);

                        if (mode != MTNavGraphs.MTTypeGraphs.MTTypeGraphDay) {
                            // Dessin du trait entre les deux points dans la bonne couleur
                            canvas.drawLine(pointDiastoliquePrec.x, pointDiastoliquePrec.y, pointDiastoliqueActuel.x, pointDiastoliqueActuel.y, paintGradient);
                        }

                        // Arraysystolique seulement pour les Diastoliques entre les bonnes dates
                        if (dateTension.compareTo(dateStart) >= 0 && dateTension.compareTo(dateEnd) <= 0) {
                            // Added under the same test as the value1 lists, so the two point
                            // lists have equal length and matching order.
                            arrayDiastoliquesOk.add(pointDiastoliqueActuel);
                            arrayDiastoliquesForGraph.add(datagraph);
                            // Ajout point Diastolique de tension
                            pointsArray.add(
                                new MTCustomPoint(
                                    pointDiastoliqueActuel,
                                    datagraph
                                )
                            );

                        }

                        // On defini le point precedent pour la rotation suivante
                        prevPoint1 = pointSystoliqueActuel;
                        // On defini le point precedent pour la rotation suivante
                        prevPoint2 = pointDiastoliqueActuel;

                    } catch (ParseException e) {
                        // Only the failing entry is lost; the loop continues and the previous
                        // points stay as they were.
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
            }

            // On affiche les points de systoles au dessus
            Path path;
            // Index into arraySystoliquesForGraph, advanced once per marker.
            int indice = 0;
            for (Point pointActuel : arraySystoliquesOk) {
                // Each diamond takes the band color of its own entry.
                paintPoint.setColor(getColorForData(arraySystoliquesForGraph.get(indice).getValue1(), arraySystoliquesForGraph.get(indice).getValue2()));

                // Outer diamond radius, one ratio unit larger than the inner diamond, which leaves
                // a white border.
                int quarterPointSize = pointSize + MTUtils.getRatioForHeight(activity, 1);

                // Search for point coordinates for the diamond symbol for the systolic pressure
                Point fivePointNorth = new Point(pointActuel.x, pointActuel.y - quarterPointSize);
                Point fivePointSouth = new Point(pointActuel.x, pointActuel.y + quarterPointSize);
                Point fivePointWest = new Point(pointActuel.x - quarterPointSize, pointActuel.y);
                Point fivePointEast = new Point(pointActuel.x + quarterPointSize, pointActuel.y);

                // The north, west and east corners form the upper half of the diamond; repeating
                // the north corner brings the vertex list back to its start.
                float[] verts = new float[]{
                        fivePointNorth.x, fivePointNorth.y, fivePointWest.x, fivePointWest.y, fivePointEast.x, fivePointEast.y, fivePointNorth.x, fivePointNorth.y
                };

                float[] vertsSouth = new float[]{
                        fivePointSouth.x, fivePointSouth.y, fivePointWest.x, fivePointWest.y, fivePointEast.x, fivePointEast.y, fivePointSouth.x, fivePointSouth.y
                };

                // Drawing and coloring the point for the systolic pressure
                canvas.drawVertices(Canvas.VertexMode.TRIANGLES, 8, verts, 0, null, 0, null, 0, null, 0, 0, paintRing);
                // The same triangle is also filled as a path, and a filled path closes itself back
                // to its first point.
                path = new Path();
                path.moveTo(fivePointNorth.x, fivePointNorth.y);
                path.lineTo(fivePointWest.x, fivePointWest.y);
                path.lineTo(fivePointEast.x, fivePointEast.y);
                canvas.drawPath(path, paintRing);

                // Lower half, built on the south corner, completing the white diamond.
                canvas.drawVertices(Canvas.VertexMode.TRIANGLES, 8, vertsSouth, 0, null, 0, null, 0, null, 0, 0, paintRing);
                path = new Path();
                path.moveTo(fivePointSouth.x, fivePointSouth.y);
                path.lineTo(fivePointWest.x, fivePointWest.y);
                path.lineTo(fivePointEast.x, fivePointEast.y);
                canvas.drawPath(path, paintRing);

                // Inner diamond of size pointSize, drawn over the white one in the entry's color.
                fivePointNorth = new Point(pointActuel.x, pointActuel.y - pointSize);
                fivePointSouth = new Point(pointActuel.x, pointActuel.y + pointSize);
                fivePointWest = new Point(pointActuel.x - pointSize, pointActuel.y);
                fivePointEast = new Point(pointActuel.x + pointSize, pointActuel.y);

                verts = new float[]{
                        fivePointNorth.x, fivePointNorth.y, fivePointWest.x, fivePointWest.y, fivePointEast.x, fivePointEast.y, fivePointNorth.x, fivePointNorth.y
                };

                vertsSouth = new float[]{
                        fivePointSouth.x, fivePointSouth.y, fivePointWest.x, fivePointWest.y, fivePointEast.x, fivePointEast.y, fivePointSouth.x, fivePointSouth.y
                };

                canvas.drawVertices(Canvas.VertexMode.TRIANGLES, 8, verts, 0, null, 0, null, 0, null, 0, 0, paintPoint);

                path = new Path();
                path.moveTo(fivePointNorth.x, fivePointNorth.y);
                path.lineTo(fivePointWest.x, fivePointWest.y);
                path.lineTo(fivePointEast.x, fivePointEast.y);

                canvas.drawPath(path, paintPoint);

                canvas.drawVertices(Canvas.VertexMode.TRIANGLES, 8, vertsSouth, 0, null, 0, null, 0, null, 0, 0, paintPoint);

                path = new Path();
                path.moveTo(fivePointSouth.x, fivePointSouth.y);
                path.lineTo(fivePointWest.x, fivePointWest.y);
                path.lineTo(fivePointEast.x, fivePointEast.y);

                canvas.drawPath(path, paintPoint);

                // Day mode places a label to the right of each marker, shifted down four ratio
                // units to sit near the marker's middle.
                if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay) {
                    // Affichage d'un texte légende avec le pression systolique
                    paintTextLegend.setTextSize(MTUtils.getRatioForHeight(activity, 11));
                    canvas.drawText(getResources().getString(R.string.pression_systolique), pointActuel.x + MTUtils.getRatioForHeight(activity, 15), pointActuel.y + MTUtils.getRatioForHeight(activity, 4), paintTextLegend);
                }
                indice++;
            }

            // On affiche les points de diastoles en dessous
            int indice2 = 0;
            // Drawn after the diamonds, so circles cover them where the two points of an entry
            // meet.
            for (Point pointActuel2 : arrayDiastoliquesOk) {
                // Both entry lists hold the same entries in the same order, so this index picks
                // the circle's own entry.
                paintPoint.setColor(getColorForData(arraySystoliquesForGraph.get(indice2).getValue1(), arraySystoliquesForGraph.get(indice2).getValue2()));
                canvas.drawCircle(pointActuel2.x, pointActuel2.y, pointSize, paintPoint);
                // White outline at the same radius, drawn over the filled circle.
                canvas.drawCircle(pointActuel2.x, pointActuel2.y, pointSize, paintRingStroke);

                if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay) {
                    // Affichage d'un texte légende avec le pression diastolique
                    paintTextLegend.setTextSize(MTUtils.getRatioForHeight(activity, 11));
                    canvas.drawText(getResources().getString(R.string.pression_diastolique), pointActuel2.x + MTUtils.getRatioForHeight(activity, 15), pointActuel2.y + MTUtils.getRatioForHeight(activity, 4), paintTextLegend);
                }
                indice2++;
            }
        }
        // Hands over the list whose entries now carry their start and end points; this runs even
        // when nothing was plotted.
        graphTensionView.setTensionDatas(tensions);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves each touch event for other handlers.
        return false;
    }

    /**
     * Reflects only the most recent draw.
     */
    public ArrayList<MTCustomPoint> getPointsArray() {
        return pointsArray;
    }

    /**
     * Replaced again on the next draw, which builds a new list.
     */
    public void setPointsArray(ArrayList<MTCustomPoint> pointsArray) {
        this.pointsArray = pointsArray;
    }

    public int getWidthGraph() {
        return widthGraph;
    }

    /**
     * Read by draw, so the new width takes effect on the next draw.
     */
    public void setWidthGraph(int widthGraph) {
        this.widthGraph = widthGraph;
    }

    public float getmScaleFactor() {
        return mScaleFactor;
    }

    /**
     * Takes effect on the next draw and changes only the month layout.
     */
    public void setmScaleFactor(float mScaleFactor) {
        this.mScaleFactor = mScaleFactor;
    }
}
