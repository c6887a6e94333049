package com.sytanix.changsha.db;

/**
 * The player builds it; a course counts as finished when all its files are (see DownloadActivity).
 */
public class DownFinishCourseDao {
}
