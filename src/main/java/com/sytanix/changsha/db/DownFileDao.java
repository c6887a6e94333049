package com.sytanix.changsha.db;

/**
 * The player builds it; file states live in MyApplication.downMap and the files list of DownCourseIndoDao.
 */
public class DownFileDao {
}
