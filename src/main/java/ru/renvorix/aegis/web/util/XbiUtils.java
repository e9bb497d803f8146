package ru.renvorix.aegis.web.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisMsg;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;

/**
 * Общие вспомогательные методы модулей веб сервера: GUID, выборки объектов ядра, SQL запросы к
 * протоколу событий, изображения.
 */
public class XbiUtils {

	/**
	 * Пишет сообщение в журнал и отправляет его в ядро как сообщение веб сервера: текст в
	 * параметре -2, цвет в параметре 0.
	 */
	public static void logToAegis(Logger log, String message, int color) {
		log.error(message);
		AegisCore core = CoreInstance.getCore();
		try {
			AegisMsg msg = core.CreateMsg();
			msg.SetType("WEBSERVER_LAUNCHER");
			msg.SetParamStr(AegisConstants.MSG_PARAM_INFO, message);
			msg.SetParamInt(0, color);
			core.SendMsg(msg);
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
	}

	/**
	 * "{ABC}" -> "ABC"; null остается null.
	 */
	public static String getGuidWithoutBrackets(String guid) {
		if (guid == null) {
			return null;
		}
		String result = guid.trim();
		if (result.startsWith("{")) {
			result = result.substring(1);
		}
		if (result.endsWith("}")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * "ABC" -> "{ABC}"; GUID в скобках возвращается как есть.
	 */
	public static String getGuidWithBrackets(String guid) {
		if (guid == null) {
			return null;
		}
		return "{" + getGuidWithoutBrackets(guid) + "}";
	}

	/**
	 * Объекты коллекции, тип которых входит в types; ошибка чтения одного объекта пропускает его.
	 */
	public static List<AegisCoreObject> filterCollectionByTypes(AegisObjectsCollection collection,
			Collection<String> types, Logger log) {
		List<AegisCoreObject> result = new ArrayList<>();
		if (collection == null || types == null) {
			return result;
		}
		try {
			while (collection.getEof() != -1) {
				try {
					AegisCoreObject object = collection.GetItem();
					if (types.contains(object.GetType())) {
						result.add(object);
					}
				} catch (HresultNotNullException exc) {
					log.error(exc.getLocalizedMessage(), exc);
				}
				collection.moveNext();
			}
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
		return result;
	}

	/**
	 * Дата из параметра объекта ядра (дата в стиле MS Windows).
	 */
	public static Date getDateFromAegisObj(AegisCoreObject aegisObj, String paramName) throws HresultNotNullException {
		double windowsTime = aegisObj.GetParamDateTime(paramName);
		return ConvertTools.convertWindowsTimeToDate(windowsTime);
	}

	/**
	 * "SELECT f1, f2 FROM table"
	 */
	public static StringBuffer getSelectSqlStatement(String table, String[] fields) {
		StringBuffer statement = new StringBuffer("SELECT ");
		statement.append(String.join(", ", fields));
		statement.append(" FROM ").append(table);
		return statement;
	}

	/**
	 * Добавляет к запросу условия, соединенные AND; пустые условия пропускаются. Без массива
	 * условий запроса нет: null.
	 */
	public static String addWhereClauseEnded(StringBuffer statement, String[] clauses) {
		if (clauses == null) {
			return null;
		}
		List<String> notEmptyClauses = new ArrayList<>();
		for (String clause : clauses) {
			if (clause != null && !clause.isEmpty()) {
				notEmptyClauses.add(clause);
			}
		}
		if (!notEmptyClauses.isEmpty()) {
			statement.append(" WHERE ").append(String.join(" AND ", notEmptyClauses));
		}
		return statement.toString();
	}

	/**
	 * "field='value'" с удвоенными кавычками внутри значения; null для значения null.
	 */
	public static String getEqualsClause(String field, String value) {
		if (value == null) {
			return null;
		}
		return field + "='" + value.replace("'", "''") + "'";
	}

	/**
	 * Масштабирует изображение до targetWidth x targetHeight. При higherQuality уменьшает
	 * пошагово, вдвое за шаг, что дает более гладкий результат.
	 */
	public static BufferedImage getScaledInstance(BufferedImage image, int targetWidth, int targetHeight,
			Object hint, boolean higherQuality) {
		int type = (image.getTransparency() == java.awt.Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB
				: BufferedImage.TYPE_INT_ARGB;
		BufferedImage result = image;
		int width = higherQuality ? image.getWidth() : targetWidth;
		int height = higherQuality ? image.getHeight() : targetHeight;
		do {
			if (width > targetWidth) {
				width = Math.max(width / 2, targetWidth);
			} else {
				width = targetWidth;
			}
			if (height > targetHeight) {
				height = Math.max(height / 2, targetHeight);
			} else {
				height = targetHeight;
			}
			BufferedImage scaled = new BufferedImage(width, height, type);
			Graphics2D graphics = scaled.createGraphics();
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
			graphics.drawImage(result, 0, 0, width, height, null);
			graphics.dispose();
			result = scaled;
		} while (width != targetWidth || height != targetHeight);
		return result;
	}
}
