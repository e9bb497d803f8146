package ru.renvorix.aegis.web.alarmbutton;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

public class TimeoutClient {
    /**
     * These settings are static and not final, so changing one at runtime affects every client at
     * once.
     */
    public static int ATTEMPTS_TO_BAN   = 10;           // Количество попыток подбора кода после которых наступает бан
    public static int BAN_DURATION_MINS = 5;            // Длительность бана клиента в минутах
    public static int OLD_CLIENT_MINS   = 60;           // Если client не присылал запросов более 60 минут, то он считается старым
    
    private String id;
    private int failAttempts;              // Количество напрасных попыток подбора кода
    private LocalDateTime bannedAt;        // Время, когда клиент забанен
    private LocalDateTime lastRequestAt;   // Время, когда клиент отправлял последний запрос. Нужен для удаления старых

    public TimeoutClient(String id) {
        this.id = id;
        this.lastRequestAt = LocalDateTime.now();
    }

    public String getId() {
        return id;
    }
    
    public int getFailAttempts() {
        return failAttempts;
    }
    
    /**
     * Every call at or above the threshold sets bannedAt to now again, so further attempts while
     * banned restart the ban.
     */
    public Boolean addAttempt() {  // Возвращает, true, если клиент добавлен в бан
        // isOldClient depends on lastRequestAt; the constructor sets it first.
        lastRequestAt = LocalDateTime.now();
        failAttempts++;
        if (failAttempts >= ATTEMPTS_TO_BAN) {
            bannedAt = LocalDateTime.now();
            return true;
        } 
        return false;
    }
    
    public Boolean isBanned() {
        if (bannedAt != null) {
            // MINUTES.between truncates to whole minutes, so the ban lifts only once six full
            // minutes have passed (diff > 5).
            long diff = ChronoUnit.MINUTES.between(bannedAt, LocalDateTime.now());
            if (diff > BAN_DURATION_MINS) {
                bannedAt = null;
                // Leaves the client one step below the threshold: with 10, failAttempts becomes 9
                // and the next failure bans again at once.
                failAttempts = ATTEMPTS_TO_BAN - 1;
                return false;
            } else
                return true;
        }
        return false;
    }
    
    /**
     * Requires an active ban; bannedAt is null otherwise.
     */
    public LocalDateTime getUnbanDT() {
        return bannedAt.plusMinutes(BAN_DURATION_MINS);
    }
    
    /**
     * Old means 61 or more whole minutes since the last attempt, or since the client was created.
     */
    public Boolean isOldClient() {
        long diff = ChronoUnit.MINUTES.between(lastRequestAt, LocalDateTime.now());
        if (diff > OLD_CLIENT_MINS)
            return true;
        return false;
    }
}
