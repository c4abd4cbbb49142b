/*
 * Keeps a sorted list of time points and a cached bracket of neighbouring points around the last
 * queried time. Each query first tries the bracket and rescans with updateBounds when the time
 * falls outside it. ceilPoint and floorPoint then step the bracket one point forward or back, so
 * results depend on earlier queries.
 */
package com.jalralin.track.utils;

import java.util.Collections;
import java.util.List;

public class TimePointIndex {
    // Markers for an unset lower / upper bound
    private static final long NO_LOWER_BOUND = -1000000L;
    /**
     * Sentinels for an unset bracket end; ceilPoint and floorPoint also return NO_LOWER_BOUND when
     * no point qualifies.
     */
    private static final long NO_UPPER_BOUND = 9223372036854575807L;

    private long lowerBound;
    private List<Long> points;
    private long upperBound;

    /**
     * The given list is stored and mutated directly and is not sorted here, while updateBounds
     * assumes ascending order.
     */
    public TimePointIndex(final List<Long> list) {
        this.points = list;
        this.lowerBound = NO_LOWER_BOUND;
        this.upperBound = NO_UPPER_BOUND;
    }

    public static boolean isNoPoint(final long time) {
        return time == NO_LOWER_BOUND || time == NO_UPPER_BOUND;
    }

    public void addPoint(final long time) {
        this.points.add(time);
        Collections.sort(this.points);
        // Both bracket ends collapse onto the new point, so the next query at any other time
        // misses the fast path and rescans.
        this.upperBound = time;
        this.lowerBound = time;
    }

    public long ceilPoint(final long time) {
        if (this.lowerBound != NO_LOWER_BOUND && this.upperBound != NO_UPPER_BOUND && this.lowerBound <= time && time <= this.upperBound) {
            long result = this.upperBound;
            this.lowerBound = result;
            final int index = this.points.indexOf(result);
            if (index < this.points.size() - 1) {
                this.upperBound = this.points.get(index + 1);
                // Example with points 0, 10000 and 20000 and bracket [0, 10000]: time 8000 is
                // within 5000 of 10000, so 20000 is returned, while time 3000 returns 10000.
                // Either way the bracket advances to [10000, 20000].
                if (Math.abs(time - result) < 5000L) {
                    result = this.upperBound;
                }
            }
            return result;
        }
        this.updateBounds(time);
        if (this.upperBound != NO_UPPER_BOUND) {
            final long result = this.upperBound;
            this.lowerBound = result;
            final int nextIndex = this.points.indexOf(result);
            if (nextIndex < this.points.size() - 1) {
                this.upperBound = this.points.get(nextIndex + 1);
            }
            return result;
        }
        return NO_LOWER_BOUND;
    }

    public long floorPoint(final long time) {
        if (this.lowerBound <= time && this.lowerBound != NO_LOWER_BOUND && time <= this.upperBound) {
            long result = this.lowerBound;
            this.upperBound = result;
            final int index = this.points.indexOf(result);
            if (index > 0) {
                this.lowerBound = this.points.get(index - 1);
                // An exact hit on the lower end returns the point before it; with points 0, 10000
                // and 20000 and bracket [10000, 20000], time 10000 returns 0 and time 15000
                // returns 10000.
                if (result == time) {
                    result = this.lowerBound;
                }
            }
            return result;
        }
        this.updateBounds(time);
        // Outside the points, a time at or beyond the last point floors to that point, and
        // anything earlier gets NO_LOWER_BOUND.
        if (this.lowerBound == NO_LOWER_BOUND || this.upperBound == NO_UPPER_BOUND) {
            if (this.points.size() != 0) {
                return (time < this.points.get(this.points.size() - 1)) ? NO_LOWER_BOUND : this.points.get(this.points.size() - 1);
            }
            return NO_LOWER_BOUND;
        }
        else {
            final long result = this.lowerBound;
            this.upperBound = result;
            final int previousIndex = this.points.indexOf(result);
            if (previousIndex > 0) {
                this.lowerBound = this.points.get(previousIndex - 1);
            }
            return result;
        }
    }

    /**
     * True when the time is at least 200000 from both bracket ends; with points 1000000 and
     * 2000000, 1500000 is free and 1100000 is not. With no points, every time is free.
     */
    public boolean isFreeAt(final long time) {
        if (this.lowerBound != NO_LOWER_BOUND && this.lowerBound <= time && time <= this.upperBound) {
            return time >= this.lowerBound + 200000L && time <= this.upperBound - 200000L;
        }
        this.updateBounds(time);
        if (this.lowerBound != NO_LOWER_BOUND && this.upperBound != NO_UPPER_BOUND) {
            return time >= this.lowerBound + 200000L && time <= this.upperBound - 200000L;
        }
        return this.points.size() == 0 || (time <= this.points.get(0) - 200000L || time >= this.points.get(this.points.size() - 1) + 200000L);
    }

    public void removePoint(final long time) {
        // Long.valueOf selects List.remove(Object), so the value is removed rather than the
        // element at that index; the bracket is cleared because it may name the removed point.
        this.points.remove(Long.valueOf(time));
        this.upperBound = NO_UPPER_BOUND;
        this.lowerBound = NO_LOWER_BOUND;
    }

    /**
     * Returns the bracket end within 200000 of the time, or -1 when neither end is that close.
     * When both qualify the nearer one wins, with ties going to upperBound: for bracket [1000000,
     * 1300000], time 1150000 returns 1300000.
     */
    public long snapTo(final long time) {
        if (this.lowerBound != NO_LOWER_BOUND && this.lowerBound <= time && time <= this.upperBound) {
            if (this.lowerBound + 200000L >= time && this.upperBound - 200000L <= time) {
                return (time - this.lowerBound - (this.upperBound - time) < 0L) ? this.lowerBound : this.upperBound;
            }
            if (this.lowerBound + 200000L >= time) {
                return this.lowerBound;
            }
            if (this.upperBound - 200000L <= time) {
                return this.upperBound;
            }
            return -1L;
        }
        else {
            this.updateBounds(time);
            // Both ends unset means there are no points or the time lies beyond every point, so
            // only the last point can be a snap.
            if (this.lowerBound == NO_LOWER_BOUND && this.upperBound == NO_UPPER_BOUND) {
                if (this.points.size() == 0) {
                    return -1L;
                }
                final long lastPoint = this.points.get(this.points.size() - 1);
                if (lastPoint - 200000L <= time && time <= lastPoint + 200000L) {
                    return lastPoint;
                }
                return -1L;
            }
            else if (this.lowerBound + 200000L >= time && this.upperBound - 200000L <= time) {
                return (time - this.lowerBound - (this.upperBound - time) < 0L) ? this.lowerBound : this.upperBound;
            }
            else {
                if (this.lowerBound + 200000L >= time) {
                    return this.lowerBound;
                }
                if (this.upperBound - 200000L <= time) {
                    return this.upperBound;
                }
                return -1L;
            }
        }
    }

    /**
     * A linear scan that brackets the time between the point before the first larger point and
     * that larger point. An exact match is skipped so the bracket spans its neighbours: points 0,
     * 10000 and 20000 with time 10000 give [0, 20000]. A time beyond all points leaves both ends
     * unset.
     */
    private void updateBounds(final long time) {
        long previous = NO_LOWER_BOUND;
        this.lowerBound = NO_LOWER_BOUND;
        this.upperBound = NO_UPPER_BOUND;
        for (int i = 0; i < this.points.size(); ++i) {
            final long point = this.points.get(i);
            if (time == point) {
                if (i != 0) {
                    if (i == this.points.size() - 1) {
                        this.lowerBound = previous;
                        this.upperBound = point;
                    }
                    // keep the point before the match as the previous one
                    continue;
                }
                this.lowerBound = point;
            }
            else if (time < point) {
                this.lowerBound = previous;
                this.upperBound = point;
                break;
            }
            previous = point;
        }
    }
}
