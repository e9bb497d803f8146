/*
 * Holds numeric event codes for the alarm button module and builds its Russian and English log
 * messages, appending any given detail to a fixed prefix.
 */
package ru.renvorix.aegis.web.util;

public class AlarmButtonLogMessages {

       /**
        * Codes go in groups of ten: 5001x for registration and bans, 5002x for authentication,
        * 5003x for alarms and 5004x for locations.
        */
       public static int EVENT_USER_REGISTER = 50010;
       public static int EVENT_USER_SUCCESS_REGISTER = 50011; 
       public static int EVENT_USER_FAIL_REGISTER = 50012;
       public static int EVENT_USER_BAN = 50013;
       public static int EVENT_USER_BANNED_REGISTER = 50014;
       public static int EVENT_AUTH_SUCCESS = 50020;
       public static int EVENT_AUTH_FAIL = 50021;
       public static int EVENT_ALARM = 50030;
       public static int EVENT_ALARM_CORRUPTED = 50031;
       public static int EVENT_LOCATIONS = 50040;
       public static int EVENT_LOCATIONS_CORRUPTED=50041;
       
       /**
        * A null argument becomes the text null, because string concatenation converts it.
        */
       public static String alarmbuttonModuleVersion(String version){
            return "Загрузка модуля Тревожная кнопка, версия "+version;
       }
       
       public static String getCoreError(String excMsg){
           return "Произошла ошибка при попытке получить ядро: "+excMsg;
       }
       
       public static String callCoreMethodError(String excMsg){
           return "Произошла ошибка при вызове метода с ядра: "+excMsg;
       }
       
       public static String moduleNotConfigured(){
           return "Модуль тревожная кнопка не настроен в менеджере конфигураций!";
       }
       
       /**
        * English version of the moduleNotConfigured message.
        */
       public static String moduleNotConfiguredEN(){
           return "Alarm button service's settings doesn't set!";
       }
}
