/*
 * Runs lunch and map-marker work for the events system: each method tagged with Events.AsyncMethod
 * casts the event's data to its event class, calls the API from ServerConnector where needed, and
 * returns a value for the event. runSearchLunches turns search filters into a query map and
 * converts the response to lunches and map users. runCalculateMarkers makes no server call; it
 * compares users already shown as markers with a fresh server list and the map's center, radius
 * and zoom to decide which markers to drop and which users to add. runRemoveOldMarkers only drops
 * markers far from the center, and the remaining methods wrap at most one API call each.
 */
package com.azoft.freeforlunch.server;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.data.UserForMap;
import com.azoft.freeforlunch.data.VisibilityGender;
import com.azoft.freeforlunch.events.AddUserToLunchEvent;
import com.azoft.freeforlunch.events.CalculateMarkersEvent;
import com.azoft.freeforlunch.events.CalculateResult;
import com.azoft.freeforlunch.events.CancelLunchEvent;
import com.azoft.freeforlunch.events.ChangePendingParticipantAcceptStatusEvent;
import com.azoft.freeforlunch.events.ChangeStatusEvent;
import com.azoft.freeforlunch.events.CreateLunchEvent;
import com.azoft.freeforlunch.events.CreateLunchJoinRequestEvent;
import com.azoft.freeforlunch.events.DeleteLunchesEvent;
import com.azoft.freeforlunch.events.LunchDetailsEvent;
import com.azoft.freeforlunch.events.MyLunchesEvent;
import com.azoft.freeforlunch.events.MyLunchesResult;
import com.azoft.freeforlunch.events.OwnerLunchesEvent;
import com.azoft.freeforlunch.events.RemoveMarkersEvent;
import com.azoft.freeforlunch.events.SearchLunchesEvent;
import com.azoft.freeforlunch.events.SearchLunchesResult;
import com.azoft.freeforlunch.events.SendStatusForPersonalLunchEvent;
import com.azoft.freeforlunch.events.SetLikeEvent;
import com.azoft.freeforlunch.server.requests.CreateLunchRequest;
import com.azoft.freeforlunch.server.requests.DeleteLunchRequest;
import com.azoft.freeforlunch.server.requests.SetLikeRequest;
import com.azoft.freeforlunch.server.requests.SetStatusRequest;
import com.azoft.freeforlunch.server.requests.StatusForPendingRequest;
import com.azoft.freeforlunch.server.responses.BaseResponse;
import com.azoft.freeforlunch.server.responses.LunchDetailsResponse;
import com.azoft.freeforlunch.server.responses.LunchJoinResponse;
import com.azoft.freeforlunch.server.responses.MyLunchesListResponse;
import com.azoft.freeforlunch.viewmodel.MapUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class LunchHelper {

	@Events.AsyncMethod(R.id.event_find_lunches)
	Object runSearchLunches(final Event event) throws Exception {
		final SearchLunchesEvent detailsEvent = (SearchLunchesEvent) event.getData();

		// Only filters that are set go into the query map; unset ones are left out rather than
		// sent as empty values.
		final Map<String, String> paramsMap = new HashMap<String, String>();
		// The time window is sent only when both start and end are set; a lone start or end time
		// is dropped. Each is converted to milliseconds by DataConverterHelper.
		if (null != detailsEvent.getStartTime() && null != detailsEvent.getEndTime()) {
			paramsMap.put("utc_begin_date", String.valueOf(DataConverterHelper.convertPlainTimeStampToMillis(detailsEvent.getStartTime())));
			paramsMap.put("utc_end_date", String.valueOf(DataConverterHelper.convertPlainTimeStampToMillis(detailsEvent.getEndTime())));
		}
		if (null != detailsEvent.getRadius()) {
			paramsMap.put("radius", String.valueOf(detailsEvent.getRadius()));
		}
		// Visibility is always sent: FOR_FRIENDS when only friends' lunches are wanted, PUBLIC
		// otherwise.
		paramsMap.put("events_visibility", detailsEvent.isShowOnlyFriends() ? "FOR_FRIENDS" : "PUBLIC");
		// Enum names are upper-cased with the device's default locale before being sent.
		paramsMap.put("users_visibility", detailsEvent.getVisibilityParamsForUsers().name().toUpperCase(Locale.getDefault()));
		// VisibilityGender.ALL adds no gender parameter, so only a specific gender narrows the
		// search.
		if (VisibilityGender.ALL != detailsEvent.getGender()) {
			paramsMap.put("gender", detailsEvent.getGender().name().toUpperCase(Locale.getDefault()));
		}
		// Coordinates are always sent, as Java's decimal string of each double.
		paramsMap.put("latitude", String.valueOf(detailsEvent.getLatitude()));
		paramsMap.put("longitude", String.valueOf(detailsEvent.getLongitude()));

		// The response supplies lunches, map users and a radius; the radius is passed on only when
		// the request had none, so a caller that sent its own radius gets null.
		final MyLunchesListResponse searchLunchesRequest = ServerConnector.getApi().searchLunches(detailsEvent.getUserToken(), paramsMap);
		final List<Lunch> lunches = DataConverterHelper.convertToLunches(searchLunchesRequest.getServerLunches());
		final List<UserForMap> usersFromServer = DataConverterHelper.convertToUsersForMap(searchLunchesRequest.getUsers());
		// only for first request we need to calculate new radius
		return new SearchLunchesResult(lunches, usersFromServer, (null == detailsEvent.getRadius() ? searchLunchesRequest.getRadius() : null));
	}

	/**
	 * Works out marker changes from the map's current user markers and a fresh server user list,
	 * with no server call. The result holds users to add, keyed by location, and ids whose markers
	 * should go; users whose markers stay are in neither. When 200 or more markers would be shown,
	 * it thins them by distance at zooms below 12.
	 */
	@Events.AsyncMethod(R.id.event_calculate_markers)
	Object runCalculateMarkers(final Event event) throws Exception {
		final CalculateMarkersEvent calculateMarkersEvent = (CalculateMarkersEvent) event.getData();
		final ArrayList<Long> idsForRemove = new ArrayList<Long>();
		final ArrayList<Long> equalsIdsWithDifferentLoc = new ArrayList<Long>();
		final ArrayList<LatLng> points = new ArrayList<LatLng>();
		final Map<Marker, UserForMap> map = calculateMarkersEvent.getUserMarkers();
		final Map<LatLng, UserForMap> usersFromMapWithLocation = new HashMap<LatLng, UserForMap>();
		final float zoom = calculateMarkersEvent.getZoom();
		final LatLng center = calculateMarkersEvent.getCenter();
		// Distance checks need both a radius and a map center; without either, no marker is
		// removed for distance or for crowding, though moved users are still replaced.
		final boolean canFiltering = ((null != calculateMarkersEvent.getRadius()) && (null != center));
		// Both stay 0 when filtering is off; they are only read under canFiltering.
		long radius = 0;
		long minimalRadius = 0;
		if (canFiltering) {
			// Markers stay up to 1.5 times the search radius, e.g. 1000 gives 1500. minimalRadius,
			// the spacing used for thinning, shrinks with the cube of the zoom: zoom 10 gives
			// 1.2E06 / 1000 = 1200, zoom 5 gives 9600, in the units MapUtils.getDistance uses. At
			// zoom 0 the division yields infinity, which the cast turns into Long.MAX_VALUE.
			radius = (long) (calculateMarkersEvent.getRadius() * 1.5);
			minimalRadius = (long) (1.2E06 / StrictMath.pow(zoom, 3));
		}
		for (final Map.Entry<Marker, UserForMap> entry : map.entrySet()) {
			final UserForMap user = entry.getValue();
			// userChanged stays true when the server list lacks this id or has it at the same
			// spot; it becomes false only when the server reports the id at a new location.
			boolean userChanged = true;
			for (final UserForMap userFromServer : calculateMarkersEvent.getUsersFromServer()) {
				if (user.getId() == userFromServer.getId()) {
					// Coordinates are compared bit for bit, so any difference at all counts as a
					// move, and 0.0 and -0.0 differ.
					if ((Double.doubleToLongBits(user.getLocLat()) != Double.doubleToLongBits(userFromServer.getLocLat()))
							|| (Double.doubleToLongBits(user.getLocLng()) != Double.doubleToLongBits(userFromServer.getLocLng()))) {
						// if user location changed
						userChanged = false;
						// A moved user is kept out of usersFromMapWithLocation, so the loop below
						// re-adds it from the server data, and its id is queued for removal after
						// that loop.
						equalsIdsWithDifferentLoc.add(user.getId());
					}
					break;
				}
			}
			if (userChanged) {
				final LatLng loc = new LatLng(user.getLocLat(), user.getLocLng());
				// A kept marker beyond the enlarged radius is queued for removal; every other one
				// is indexed by its location. Two markers at the very same location share one key,
				// so only the later one stays in the index.
				if (canFiltering && MapUtils.getDistance(loc, center) > radius) {
					idsForRemove.add(user.getId());
				} else {
					usersFromMapWithLocation.put(loc, user);
				}
			}
		}
		final Map<LatLng, UserForMap> newUsers;
		// With a center, new users are ordered nearest first by UsersComparator, the order the
		// thinning pass visits them in; new users at equal distance from the center compare equal
		// and only the last one put survives. Without a center a plain HashMap is used.
		if (null == center) {
			newUsers = new HashMap<LatLng, UserForMap>();
		} else {
			newUsers = new TreeMap<LatLng, UserForMap>(new UsersComparator(center));
		}
		// Any server user whose id has no kept marker is new. This includes moved users and users
		// whose markers were just queued for removal for distance, since only the index of kept
		// markers blocks them.
		for (final UserForMap user : calculateMarkersEvent.getUsersFromServer()) {
			boolean needAdd = true;
			for (final Map.Entry<LatLng, UserForMap> entry : usersFromMapWithLocation.entrySet()) {
				if (entry.getValue().getId() == user.getId()) {
					needAdd = false;
					break;
				}
			}
			if (needAdd) {
				newUsers.put(new LatLng(user.getLocLat(), user.getLocLng()), user);
			}
		}
		// Moved users go to the end of the removal list, after any distance removals.
		for (final Long userId : equalsIdsWithDifferentLoc) {
			idsForRemove.add(userId);
		}

		final CalculateResult result;
		// Fewer than 200 markers in total, counting new users and kept ones, need no thinning;
		// e.g. 150 new plus 40 kept gives 190 and is returned as is.
		if (200 > (newUsers.size() + usersFromMapWithLocation.size())) {
			result = new CalculateResult(newUsers, idsForRemove);
		} else {
			// First thinning pass, only with filtering and a zoom below 12 other than 0: kept
			// markers seed the occupied points, then each new user in order is dropped if it lies
			// within minimalRadius of any point so far, else its point is added. VIP users are
			// always kept and also occupy a point.
			if (canFiltering && (0 != zoom && 12.0F > zoom)) {
				for (Map.Entry<LatLng, UserForMap> entry : usersFromMapWithLocation.entrySet()) {
					points.add(entry.getKey());
				}
				final Iterator<Map.Entry<LatLng, UserForMap>> forMapIterator = newUsers.entrySet().iterator();
				while (forMapIterator.hasNext()) {
					Map.Entry<LatLng, UserForMap> entry = forMapIterator.next();
					boolean result2 = true;
					if (entry.getValue().isVip()) {
						points.add(entry.getKey());
					} else {
						for (LatLng location : points) {
							if (MapUtils.getDistance(location, entry.getKey()) < minimalRadius) {
								forMapIterator.remove();
								result2 = false;
								break;
							}
						}
						if (result2) {
							points.add(entry.getKey());
						}
					}
				}
			}
			// Counts again after the first pass; if the total got under 200, nothing more is
			// removed.
			if (200 > (newUsers.size() + usersFromMapWithLocation.size())) {
				result = new CalculateResult(newUsers, idsForRemove);
			} else {
				// count is how many markers exceed 180, e.g. 230 gives 50; the second pass removes
				// at most that many existing markers, which can bring the total down to 180 rather
				// than just under 200.
				int count = (newUsers.size() + usersFromMapWithLocation.size()) - 180;
				ArrayList<LatLng> mapPoints = new ArrayList<LatLng>();
				// Second pass over existing markers, in HashMap order: VIPs and spaced-out markers
				// occupy points, and a non-VIP within minimalRadius of an earlier point has its id
				// queued for removal. New users are not among these points. The loop stops once
				// count reaches 0.
				if (canFiltering && zoom < 12.0F) {
					for (Map.Entry<LatLng, UserForMap> oldEntry : usersFromMapWithLocation.entrySet()) {
						if (oldEntry.getValue().isVip()) {
							mapPoints.add(oldEntry.getKey());
						} else {
							boolean result2 = true;
							for (LatLng location : mapPoints) {
								if (MapUtils.getDistance(location, oldEntry.getKey()) < minimalRadius) {
									idsForRemove.add(oldEntry.getValue().getId());
									result2 = false;
									count--;
									break;
								}
							}
							if (0 == count) {
								break;
							}
							if (result2) {
								mapPoints.add(oldEntry.getKey());
							}
						}
					}

				}
				// The result is returned even if the total is still 200 or more after both passes.
				result = new CalculateResult(newUsers, idsForRemove);

			}
		}
		return result;
	}

	/**
	 * Ids of the user markers left beyond 1.5 times the search radius after the map moved, as in
	 * runCalculateMarkers. Without a radius or a center nothing is removed.
	 */
	@Events.AsyncMethod(R.id.event_remove_old_markers_and_users)
	Object runRemoveOldMarkers(final Event event) throws Exception {
		final RemoveMarkersEvent removeMarkersEvent = (RemoveMarkersEvent) event.getData();
		final ArrayList<Long> idsForRemove = new ArrayList<Long>();
		if (null != removeMarkersEvent.getRadius() && null != removeMarkersEvent.getCenter()) {
			final long radius = (long) (removeMarkersEvent.getRadius() * 1.5);
			for (final UserForMap user : removeMarkersEvent.getUserMarkers().values()) {
				// A marker exactly at 1.5 times the radius is kept, as the test is strictly
				// greater than.
				if (MapUtils.getDistance(removeMarkersEvent.getCenter(), user.getLocLat(), user.getLocLng()) > radius) {
					idsForRemove.add(user.getId());
				}
			}
		}
		return idsForRemove;
	}

	@Events.AsyncMethod(R.id.event_create_lunch)
	Object runTaskCreateLunch(final Event event) throws Exception {
		final CreateLunchEvent createLunchEvent = (CreateLunchEvent) event.getData();
		// The start day is converted to milliseconds; the invited user id may be null, as the
		// return value checks.
		CreateLunchRequest createLunchRequest = new CreateLunchRequest(
				createLunchEvent.getVisibility(),
				DataConverterHelper.convertTimeToMillis(createLunchEvent.getStartDay()),
				createLunchEvent.getDescription(),
				createLunchEvent.getPlaceName(),
				createLunchEvent.getLocCity(),
				createLunchEvent.getLocAddress(),
				createLunchEvent.getLocLat(),
				createLunchEvent.getLocLng(),
				createLunchEvent.getInvitedUserId());
		ServerConnector.getApi().createLunch(createLunchEvent.getUserToken(), createLunchRequest);
		// Returns true only when an invited user id was set, so the receiver learns which case
		// applied; the server response is not used.
		return null != createLunchEvent.getInvitedUserId();
	}

	@Events.AsyncMethod(R.id.event_add_invited_user_to_lunch)
	Object runTaskAddUserToLunch(final Event event) throws Exception {
		final AddUserToLunchEvent addUserToLunchEvent = (AddUserToLunchEvent) event.getData();
		// Returns the API response unconverted.
		return ServerConnector.getApi().addUserToLunch(addUserToLunchEvent.getUserToken(), addUserToLunchEvent.getLunchId(), addUserToLunchEvent.getUserId(),
				"");
	}

	@Events.AsyncMethod(R.id.event_my_lunches)
	Object runTaskMyLunches(final Event event) throws Exception {
		final MyLunchesEvent myLunchesEvent = (MyLunchesEvent) event.getData();
		final MyLunchesListResponse response = ServerConnector.getApi().getMyLunches(myLunchesEvent.getUserToken());
		return new MyLunchesResult(DataConverterHelper.convertToLunches(response.getServerLunches()));
	}

	@Events.AsyncMethod(R.id.event_owner_lunches)
	Object runTaskOwnerLunches(final Event event) throws Exception {
		final OwnerLunchesEvent ownerLunchesEvent = (OwnerLunchesEvent) event.getData();
		// Sends true and the current time in milliseconds along with the token.
		final MyLunchesListResponse response = ServerConnector.getApi().getOwnerLunches(ownerLunchesEvent.getUserToken(), true,
				DataConverterHelper.convertTimeToMillis(Calendar.getInstance()));
		return new MyLunchesResult(DataConverterHelper.convertToLunches(response.getServerLunches()));
	}

	@Events.AsyncMethod(R.id.evCreateStatus)
	Object runTaskCreateStatus(final Event event) throws Exception {
		final ChangeStatusEvent eventData = (ChangeStatusEvent) event.getData();
		// Sends the status's name in a SetStatusRequest and returns the status itself, not the
		// server response.
		ServerConnector.getApi().setReadStatus(eventData.getMessageId(), new SetStatusRequest(eventData.getStatusMessage().name()), eventData.getUserToken());
		return eventData.getStatusMessage();
	}

	@Events.AsyncMethod(R.id.evSetRead)
	Object runTaskSetRead(final Event event) throws Exception {
		final ChangeStatusEvent eventData = (ChangeStatusEvent) event.getData();
		// Uses a different setReadStatus overload from runTaskCreateStatus, with the token as the
		// second argument; returns the message id.
		ServerConnector.getApi().setReadStatus(eventData.getMessageId(), eventData.getUserToken(), "");
		return eventData.getMessageId();
	}

	@Events.AsyncMethod(R.id.event_lunch_details)
	Object runTaskLunchDetails(final Event event) throws Exception {
		final LunchDetailsEvent lunchDetailsEvent = (LunchDetailsEvent) event.getData();
		final LunchDetailsResponse lunchDetailsResponse = ServerConnector.getApi().getEventDetails(lunchDetailsEvent.getLunchId(),
				lunchDetailsEvent.getUserToken());
		return DataConverterHelper.convertToLunchDetails(lunchDetailsResponse);
	}

	@Events.AsyncMethod(R.id.event_lunch_join_request)
	Object runTaskLunchJoin(final Event event) throws Exception {
		final CreateLunchJoinRequestEvent createLunchJoinRequestEvent = (CreateLunchJoinRequestEvent) event.getData();
		final LunchJoinResponse lunchDetailsResponse = ServerConnector.getApi().createLunchJoinRequest(createLunchJoinRequestEvent.getLunchId(),
				createLunchJoinRequestEvent.getUserToken(), "");
		// Only the new join request id is passed on.
		return lunchDetailsResponse.getJoinRequestId();
	}

	@Events.AsyncMethod(R.id.event_lunch_pending_participant_status_change)
	Object runTaskPendingParticipantStatusChange(final Event event) throws Exception {
		final ChangePendingParticipantAcceptStatusEvent changeStatusEvent = (ChangePendingParticipantAcceptStatusEvent) event.getData();
		final StatusForPendingRequest statusForPendingRequest;
		// isJoinPermission returns an object that may be null; when it is, the request is built
		// without a join permission.
		if (null != changeStatusEvent.isJoinPermission()) {
			statusForPendingRequest = new StatusForPendingRequest(changeStatusEvent.getLunchAcceptStatus(), changeStatusEvent.isJoinPermission());
		} else {
			statusForPendingRequest = new StatusForPendingRequest(changeStatusEvent.getLunchAcceptStatus());
		}
		ServerConnector.getApi().setStatusForPendingRequest(changeStatusEvent.getRequestId(), statusForPendingRequest, changeStatusEvent.getUserToken());
		return changeStatusEvent;
	}

	@Events.AsyncMethod(R.id.event_delete_lunch)
	Object runTaskDeleteEvent(final Event event) throws Exception {
		final DeleteLunchesEvent eventData = (DeleteLunchesEvent) event.getData();
		final Set<Long> events = eventData.getEvents();
		final Set<Long> result;
		// Exactly one id leads to a single deleteLunch call that returns the set. A null set, an
		// empty set or several ids make no server call and return null; runTaskDeletesEvent sends
		// a whole set in one request.
		if ((null != events) && (1 == events.size())) {
			ServerConnector.getApi().deleteLunch(events.iterator().next(), eventData.getUserToken());
			result = eventData.getEvents();
		} else {
			result = null;
		}
		return result;
	}

	@Events.AsyncMethod(R.id.event_delete_lunches)
	Object runTaskDeletesEvent(final Event event) throws Exception {
		final DeleteLunchesEvent eventData = (DeleteLunchesEvent) event.getData();
		// Sends the whole id set in one DeleteLunchRequest and returns the same set.
		ServerConnector.getApi().deleteLunches(new DeleteLunchRequest(eventData.getEvents()), eventData.getUserToken());
		return eventData.getEvents();
	}

	@Events.AsyncMethod(R.id.event_set_like)
	Object runTaskSetLike(final Event event) throws Exception {
		final SetLikeEvent eventData = (SetLikeEvent) event.getData();
		ServerConnector.getApi().setLike(eventData.getLunchId(), eventData.getUserToken(), new SetLikeRequest(eventData.getUserId()));
		return eventData.getUserId();
	}

	@Events.AsyncMethod(R.id.event_cancel_lunch)
	Object runTaskCancelEvent(final Event event) throws Exception {
		final CancelLunchEvent eventData = (CancelLunchEvent) event.getData();
		// Uses the same deleteLunch call as a single delete but returns the server's success flag
		// rather than ids.
		final BaseResponse response = ServerConnector.getApi().deleteLunch(eventData.getEventId(), eventData.getUserToken());
		return response.isSuccess();
	}

	@Events.AsyncMethod(R.id.event_set_status_for_personal_lunch)
	Object runTaskAcceptPersonalLunch(final Event event) throws Exception {
		final SendStatusForPersonalLunchEvent sendStatusForPersonalLunchEvent = (SendStatusForPersonalLunchEvent) event.getData();
		// The accept status is sent as its mServerName value.
		ServerConnector.getApi().setStatusForPersonalLunch(
				sendStatusForPersonalLunchEvent.getUserToken(),
				sendStatusForPersonalLunchEvent.getEventId(),
				new SetStatusRequest(sendStatusForPersonalLunchEvent.getLunchAcceptStatus().mServerName));
		return sendStatusForPersonalLunchEvent;
	}

	/**
	 * Orders locations by distance from mCenter, nearest first, computing both distances on every
	 * comparison. Locations at equal distance compare as 0, which a TreeMap treats as the same
	 * key.
	 */
	private static class UsersComparator implements Comparator<LatLng>, Serializable {

		private static final long serialVersionUID = 3352905727969303850L;

		final LatLng mCenter;

		UsersComparator(final LatLng center) {
			mCenter = center;
		}

		@Override
		public int compare(final LatLng lhs, final LatLng rhs) {
			final long lDistance = MapUtils.getDistance(lhs, mCenter);
			final long rDistance = MapUtils.getDistance(rhs, mCenter);
			// Compares the long distances directly rather than subtracting, so the result never
			// depends on narrowing a long difference to int.
			return (lDistance > rDistance) ? 1 : ((lDistance < rDistance) ? -1 : 0);
		}
	}

}
