// Stand-in for the EZVIZ open SDK (not served here): the download task manager (holds no tasks; nothing is downloaded).
package com.videogo;

public class TaskManager {
}
