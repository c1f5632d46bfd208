/*
 * Shows a direction's two areas on a map. newInstance stores the Direction_16 in the arguments,
 * and onCreate reads it back and takes its from and to area ids. Areas are fetched one at a time:
 * onResume requests the first id not yet loaded, and onResult stores each answer in mLoadedAreas,
 * draws it, then requests the next. drawArea outlines the area, adds A and B markers and a
 * connecting line once two areas are loaded, and fits the camera around every allocated area.
 * onResume clears and redraws the map, and the command subscription is held only between onResume
 * and onPause.
 */
package com.obsaria.poputchik.map3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.area.AreaResponse;
import com.obsaria.poputchik.api.area.GetAreaByIdCommand;
import com.obsaria.poputchik.api.route.poligons.GeoPolygon;
import com.obsaria.poputchik.api.route.poligons.MultiGeoPolygon;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.v16.Area_16;
import com.obsaria.poputchik.db.v16.Direction_16;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func1;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.view.DirectionListItemView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

public class AreasMapFragment extends BaseMapFragment implements SuperCommand.Client {

    private static final String DIRECTION_ID_KEY = "DIRECTION_ID_KEY";

    /**
     * Instances should come from newInstance so the direction argument is set, because onCreate
     * reads it unconditionally.
     */
    @Deprecated
    public AreasMapFragment() {}

    public static AreasMapFragment newInstance(Direction_16 direction_16) {
        AreasMapFragment fragment = new AreasMapFragment();
        Bundle args = new Bundle();
        args.putParcelable(DIRECTION_ID_KEY, direction_16);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this argument mDirection is null and the next line throws.
        mDirection = getArguments().getParcelable(DIRECTION_ID_KEY);
        mAreasIds = Arrays.asList(mDirection.getFromAreaId(), mDirection.getToAreaId());
        mLoadedAreas = new FunList<Area_16>();

        String title = getString(R.string.direction_fragment_title);
        getBaseActivity().prepareActionBar(getController(), true, title, Integer.MIN_VALUE, true, false);
    }

    /**
     * The from id comes first, then the to id. Loading follows this order, and drawArea gives
     * marker A and B by position in mLoadedAreas, which is load order.
     */
    List<Integer> mAreasIds;

    Direction_16 mDirection;

    FunList<Area_16> mLoadedAreas;

    @Override
    protected MapView getMapView() {
        return vMap;
    }

    private boolean isAreaLoaded(final int areaId) {
        return mLoadedAreas.exists(new Func1<Area_16, Boolean>() {
            @Override
            public Boolean call(Area_16 area) {
                return area.getId() == areaId;
            }
        });
    }

    private void loadArea(int areaId) {
        // The response comes back through onResult, which draws the area and chains the next load.
        addTask(this, getFragmentTag(), new GetAreaByIdCommand(getActivity(), LoginInfoDAO.getToken(), areaId));
    }


    private void drawArea(Area_16 area, GoogleMap map) {
        drawMultiGeoPolygon(map, area.getLocation());
        // Markers and the line wait until two areas are loaded. Each marker sits at the average
        // point of its area's largest polygon, and unallocated areas get no marker and no line.
        if (mLoadedAreas.size() >= 2) {
            Area_16 areaA = mLoadedAreas.get(0);
            Area_16 areaB = mLoadedAreas.get(1);

            MultiGeoPolygon mpa = areaA.getLocation();
            MultiGeoPolygon mpb = areaB.getLocation();

            if (! areaA.isUnallocated()) {
                LatLng avgPA = mpa.getMaxAreaPolygon().avgPoint();
                drawMarker(map, avgPA, R.drawable.route_point_a, areaA.getName());
            }
            if (! areaB.isUnallocated()) {
                LatLng avgPB = mpb.getMaxAreaPolygon().avgPoint();
                drawMarker(map, avgPB, R.drawable.route_point_b, areaB.getName());
            }

            if (! areaA.isUnallocated() && ! areaB.isUnallocated()) {
                LatLng avgPA = mpa.getMaxAreaPolygon().avgPoint();
                LatLng avgPB = mpb.getMaxAreaPolygon().avgPoint();
                drawLine(map, avgPA, avgPB);
            }
        }

        // The camera fits the union of the bounding boxes of all allocated loaded areas; if every
        // loaded area is unallocated, the camera does not move.
        FunList<Area_16> validAreas = mLoadedAreas.filter(
                new Func1<Area_16, Boolean>() {
            @Override
            public Boolean call(Area_16 area) {
                return !area.isUnallocated();
            }
        });

        if (validAreas.size() > 0) {
            Area_16 firstArea = validAreas.get(0);

            LatLng sw = firstArea.getLocation().getSWBorder();
            LatLng ne = firstArea.getLocation().getNEBorder();

            // The loop includes firstArea again, which does not change the box since merging a box
            // with itself leaves it the same.
            for (Area_16 ar : validAreas) {
                sw = GeoPolygon.getSWBorder(sw, ar.getLocation().getSWBorder());
                ne = GeoPolygon.getNEBorder(ne, ar.getLocation().getNEBorder());

            }

            // Before layout the map's height and width can be 0, and animateCameraBounds then
            // falls back to the screen size.
            animateCameraBounds(map, sw, ne, vMap.getHeight(), vMap.getWidth());
        }
    }

    MapView vMap;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.screen_direction_map, null);
        DirectionListItemView dView = (DirectionListItemView) view.findViewById(R.id.direction_preview);
        dView.setDirection(mDirection);

        vMap = (MapView) view.findViewById(R.id.vMap);

        if (vMap != null) {
            // MapView needs its lifecycle forwarded. onCreate is forwarded here; BaseMapFragment
            // forwards the later callbacks.
            vMap.onCreate(savedInstanceState);

            // The map is configured only when Maps initialization reports success.
            if (MapsInitializer.initialize(getActivity()) == ConnectionResult.SUCCESS) {

                GoogleMap map = vMap.getMap();

                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setAllGesturesEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
            }
        }

        return view;
    }

    @Override
    public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
        // Results that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            ServerSuperCommand ssc = (ServerSuperCommand)sc;
            BaseResponse2 response = ssc.getBaseResponse2();

            // The area is stored and the next load is requested only when handleError returns
            // false; otherwise the chain of loads stops here.
            if (! handleError(sc, requestParsingSuccess, dialogModel())) {
                // The cast assumes each command this fragment receives is an area request.
                Area_16 area = ((AreaResponse)response).getArea();
                mLoadedAreas.add(area);

                GoogleMap map = vMap.getMap();
                if (map != null) {
                    drawArea(area, map);
                }

                // At most one request is sent per result. areaId >= 0 skips negative ids, so a
                // direction with one negative id loads only the other area.
                for (int areaId : mAreasIds) {
                    if (! isAreaLoaded(areaId) && areaId >= 0) {
                        loadArea(areaId);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribe(getFragmentTag());
        GoogleMap map = vMap.getMap();
        if (map != null) {
            // clear removes every shape, so all loaded areas are drawn again from mLoadedAreas.
            map.clear();

            // Polygons of earlier areas only; drawArea on the last adds markers, line and camera once.
            for (int i = 0; i < mLoadedAreas.size(); i++) {
                if (i < mLoadedAreas.size() - 1) {
                    drawMultiGeoPolygon(map, mLoadedAreas.get(i).getLocation());
                } else {
                    drawArea(mLoadedAreas.get(i), map);
                }
            }
        }


        // Starts or resumes the load chain; on a first visit nothing is loaded, so the from area
        // is requested.
        for (int areaId : mAreasIds) {
            if (! isAreaLoaded(areaId) && areaId >= 0) {
                loadArea(areaId);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with subscribe in onResume.
        unsubscribe(getFragmentTag());
    }



}
