package com.cytelin.v21.dataDistribution.delivery;

import java.util.Date;

/**
 * Factory for ISchedules.
 */
public class ScheduleFactory {
    /**
     * Create an ISchedule for immediate delivery.
     *
     * @return ISchedule for immediate delivery.
     */
    public static ISchedule immediately() {
        return deliverAt(new Date(0));
    }

    /**
     * Create an ISchedule for the given Date.
     *
     * @return ISchedule for given Date.
     */
    public static ISchedule deliverAt(Date time) {
        return new Schedule(time);
    }

    /**
     * ISchedule implementation.
     */
    private static class Schedule implements ISchedule {
        private Date deliveryTime;

        /**
         * Create an ISchedule for the given delivery time.
         *
         * @param time Delivery time.
         */
        public Schedule(Date time) {
            deliveryTime = time;
        }

        /**
         * Get the time to delivery this delivery.
         *
         * @return Time delivery should be attempted.
         */
        public Date getDeliveryTime() {
            return deliveryTime;
        }

        /**
         * Get the schedules priority; see IDelivery.
         *
         * @return Priority.
         */
        public int getPriority() {
            return ISchedule.NORMAL;
        }
    }
}
