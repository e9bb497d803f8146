/*
 * Supplies the fixed Russian log texts for the web server's link with the Личный кабинет module.
 * The texts cover connection failure and success, startup, missing or failed configuration, and
 * the start, stop or absence of the queue that carries change events to that module. Every method
 * is static and returns a string, so callers need no instance and there is no shared state.
 */
package ru.renvorix.aegis.web.util;

public class SelfcareLogMessages {
    /**
     * Puts url and timeout into the text, with timeout read as seconds: url x and timeout 30 end
     * in "url = x. Повторная попытка через 30 секунд.". A null url prints as null.
     */
    public static String getSelfcareConnectionExceptionMsg(String url, int timeout){
        return "Не удалось подключиться к модулю Личный кабинет, url = " + url + ". Повторная попытка через " + timeout + " секунд.";
    }

    public static String getSelfcareConnectionSuccessful() {
        return "Проверка подключения к модулю Личный кабинет выполнена успешно";
    }

    /**
     * The version sits between fixed text and a trailing " ...", and a null version prints as
     * null.
     */
    public static String getSelfcareInitInfo(String version){
        return "Запуск модуля Личный кабинет, версия " + version + " ...";
    }

    public static String getContextLoadingErrorMessage() {
        return "Ошибка при загрузке настроек интеграции с модулем Личный кабинет";
    }

    public static String getSelfcareIsNotConfiguredMessage() {
        return "Модуль Личный кабинет не настроен в менеджере конфигураций";
    }

    public static String getBrokerIsStartedMessage() {
        return "Модуль Вебсервер запустил очередь события для отслеживание изменений в АРМ Эгида для отправки событий в модуль Личный кабинет";
    }

    public static String getBrokerIsStoppedMessage() {
        return "Модуль Вебсервер остановил очередь событий для отслеживания изменений в АРМ Эгида для отправки событий в модуль Личный кабинет";
    }

    public static String getBrokerIsNotConfigured() {
        return "Для модуля Личный кабинет не настроена очередь сообщений. Модуль Вебсервер не отслеживает события в АРМ Эгида для передачи в модуль Личный кабинет";
    }

    public static String getSelfcareDestinationIsNotConfigured() {
        return "В менеджере конфигураций не выбрано местонахождение Личного кабинета. Обмен данными с модулем Личный кабинет не производится.";
    }
}
