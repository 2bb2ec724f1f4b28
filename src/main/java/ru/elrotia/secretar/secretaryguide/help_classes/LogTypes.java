package ru.elrotia.secretar.secretaryguide.help_classes;

/**
 * Severity passed as the first argument to DLog.l.
 */
public enum LogTypes
{
    INFO,

    /** ошибка, которую нельзя ожидать, которую приложению нельзя обработать корректно, после которой приложение начнет работать нестабильно */
    ERR,

    /** предупреждение, которое можно ожидать и которое приложение может обработать корректно */
    WARN
}
