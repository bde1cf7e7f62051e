<?xml version="1.0" encoding="UTF-8"?>
<!-- Element-only recipe (as built from the editor's components) to the executable recipe: children that are
     attributes there become attributes again, empty optional values are left out, other elements are dropped. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <!-- an optional element, written when its text is not empty -->
  <xsl:template match="*" mode="element">
    <xsl:if test="string-length(.) &gt; 0">
      <xsl:element name="{local-name()}"><xsl:value-of select="."/></xsl:element>
    </xsl:if>
  </xsl:template>

  <!-- an optional attribute, written when its text is not empty -->
  <xsl:template match="*" mode="attribute">
    <xsl:if test="string-length(.) &gt; 0">
      <xsl:attribute name="{local-name()}"><xsl:value-of select="."/></xsl:attribute>
    </xsl:if>
  </xsl:template>

  <xsl:template match="/executable_recipe">
    <executable_recipe>
      <sphere><pipeline><xsl:value-of select="sphere/pipeline"/></pipeline></sphere>
      <recipe name="{recipe/name}">
        <xsl:apply-templates select="recipe/synopsis | recipe/description | recipe/author | recipe/license" mode="element"/>
      </recipe>
      <executable>
        <binary><xsl:value-of select="executable/binary"/></binary>
        <script><xsl:value-of select="executable/script"/></script>
        <xsl:if test="executable/includes/include">
          <includes>
            <xsl:for-each select="executable/includes/include">
              <include><xsl:apply-templates select="regex" mode="attribute"/><xsl:value-of select="value"/></include>
            </xsl:for-each>
          </includes>
        </xsl:if>
      </executable>
      <xsl:if test="frame_types/frame_type">
        <frame_types>
          <xsl:for-each select="frame_types/frame_type">
            <frame_type name="{name}"><xsl:apply-templates select="description" mode="attribute"/></frame_type>
          </xsl:for-each>
        </frame_types>
      </xsl:if>
      <xsl:if test="inputs/input_frame">
        <inputs>
          <xsl:for-each select="inputs/input_frame">
            <input_frame>
              <xsl:apply-templates select="min | max" mode="attribute"/>
              <frame_type><xsl:value-of select="frame_type"/></frame_type>
              <xsl:apply-templates select="filename_parameter" mode="element"/>
              <xsl:apply-templates select="description" mode="element"/>
            </input_frame>
          </xsl:for-each>
        </inputs>
      </xsl:if>
      <xsl:if test="outputs/output_frame | outputs/extra_output_frame">
        <outputs>
          <xsl:for-each select="outputs/output_frame">
            <output_frame>
              <xsl:apply-templates select="format" mode="attribute"/>
              <frame_type><xsl:value-of select="frame_type"/></frame_type>
              <xsl:apply-templates select="default_name" mode="element"/>
              <xsl:apply-templates select="filename_parameter" mode="element"/>
              <xsl:apply-templates select="description" mode="element"/>
            </output_frame>
          </xsl:for-each>
          <xsl:for-each select="outputs/extra_output_frame">
            <extra_output_frame>
              <xsl:apply-templates select="format" mode="attribute"/>
              <frame_type><xsl:value-of select="frame_type"/></frame_type>
              <xsl:apply-templates select="description" mode="element"/>
            </extra_output_frame>
          </xsl:for-each>
        </outputs>
      </xsl:if>
      <xsl:if test="parameters/parameter">
        <parameters>
          <xsl:for-each select="parameters/parameter">
            <parameter name="{name}">
              <xsl:apply-templates select="optional" mode="attribute"/>
              <xsl:apply-templates select="default_value" mode="element"/>
              <xsl:apply-templates select="type" mode="element"/>
              <xsl:apply-templates select="description" mode="element"/>
            </parameter>
          </xsl:for-each>
        </parameters>
      </xsl:if>
    </executable_recipe>
  </xsl:template>
</xsl:stylesheet>
